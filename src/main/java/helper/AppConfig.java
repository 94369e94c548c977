/*
 * Tells whether the running app is debuggable by reading its application flags through
 * XBApplication.instance.
 */
package helper;

import android.content.pm.ApplicationInfo;

import com.dream.era.countdown.app.XBApplication;

public class AppConfig {
    public static boolean isDebug() {
        return (XBApplication.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
