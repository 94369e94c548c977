/*
 * Puts a string on the system clipboard as plain text labelled "xb", using the application
 * context. It returns true on success. Any Throwable is logged and turns into false instead of
 * propagating.
 */
package app.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.dream.era.countdown.app.XBApplication;

public class ClipboardUtils {
    public static boolean copyToClipboard(String str) {
        Context applicationContext = XBApplication.instance.getApplicationContext();
        try {
            ((ClipboardManager) applicationContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("xb", str));
            return true;
        } catch (Throwable e) {
            AppLogger.warn("SystemShareUtils", e.getLocalizedMessage());
            return false;
        }
    }
}
