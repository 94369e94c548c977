/*
 * Stand-in for Umeng's remote config com.umeng.cconfig.UMRemoteConfig, written for this project.
 * The remote service is not rebuilt: values come from the defaults XML the app hands to
 * setDefaults (<defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>), read
 * from the application's resources on first use. Only the members the app calls.
 */
package com.umeng.cconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class UMRemoteConfig {
    private static final String TAG = "UMRemoteConfig";
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    private int defaultsResId;
    private Map<String, String> values;

    private UMRemoteConfig() {
    }

    public static UMRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Ignored in this stub, so the auto-update mode set in RemoteConfigSettings has no effect.
     */
    public void setConfigSettings(RemoteConfigSettings settings) {
    }

    /** Takes the id of the defaults XML; it is parsed when a value is first asked for. */
    public synchronized void setDefaults(int xmlResId) {
        defaultsResId = xmlResId;
        values = null;
    }

    /** Nothing to fetch: the defaults are the active values. */
    public void activeFetchConfig() {
    }

    /** The default value for key, or null when the defaults do not name it. */
    public synchronized String getConfigValue(String key) {
        if (values == null) {
            Context context = currentApplication();
            if (context == null || defaultsResId == 0) {
                return null;
            }
            values = parseDefaults(context, defaultsResId);
        }
        return values.get(key);
    }

    private static Map<String, String> parseDefaults(Context context, int resId) {
        Map<String, String> map = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            String key = null;
            String value = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = key == null ? parser.getText() : key + parser.getText();
                    } else if ("value".equals(tag)) {
                        value = value == null ? parser.getText() : value + parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        map.put(key.trim(), value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read remote config defaults", e);
        } finally {
            parser.close();
        }
        return map;
    }

    /** The running application (the SDK is handed no Context before its first value is read). */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "no application context", e);
            return null;
        }
    }
}
