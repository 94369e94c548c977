/*
 * Reads a cached screen size, stored in the "scr_config.prefs" preferences as three '#'-separated
 * positive integers under "xb_screen_size". It parses them once into a static array.
 */
package app.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dream.era.countdown.app.XBApplication;

public class ScreenUtils {
    public static int[] cachedScreenSize;

    public static int getScreenHeight() {
        int[] screenSize = getScreenSize();
        // Returns the third stored value, or 0 when getScreenSize gives null.
        return (screenSize == null || screenSize.length != 3) ? 0 : screenSize[2];
    }

    /**
     * Synchronized so that parsing and caching happen under one lock. Once the cache is set, it is
     * returned without rereading prefs.
     */
    public static synchronized int[] getScreenSize() {
        // An empty or malformed entry still caches the zero-filled array
        boolean parsed = true;
        String sizeStr;
        if (cachedScreenSize != null) {
            return cachedScreenSize;
        }
        PrefsHelper prefsHelper = PrefsHelper.getInstance2();
        int[] screenSize = new int[]{0, 0, 0};
        SharedPreferences sharedPreferences = prefsHelper.prefs;
        if (sharedPreferences != null) {
            sizeStr = sharedPreferences.getString("xb_screen_size", "");
        } else {
            sizeStr = "";
        }
        if (!TextUtils.isEmpty(sizeStr)) {
            String[] split = sizeStr.split("#");
            // A stored value that does not split into exactly three parts leaves parsed true, so
            // zeros are cached.
            if (split != null && split.length == 3) {
                int index = 0;
                while (index < 3) {
                    try {
                        int parseInt = Integer.parseInt(split[index]);
                        if (parseInt > 0) {
                            screenSize[index] = parseInt;
                            index++;
                            continue;
                        }
                    } catch (Throwable e) {
                        AppLogger.error("ScrUtils", e.getLocalizedMessage(), e);
                    }
                    // Reached on a non-positive or unparsable part. The loop stops early, leaving
                    // index below 3.
                    break;
                }
                // For example, "1080#2340#400" sets the cache to {1080, 2340, 400}. "1080#0#400"
                // stops at index 1, so nothing is cached and null is returned. The next call then
                // parses again.
                parsed = index == 3;
            }
        }
        if (parsed) {
            AppLogger.debug("ScrUtils", "getScreenSize() 解析出屏幕尺寸");
            cachedScreenSize = screenSize;
        }
        return cachedScreenSize;
    }

    public static float getDensity() {
        return XBApplication.instance.getResources().getDisplayMetrics().density;
    }
}
