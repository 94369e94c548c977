/*
 * Writes tagged messages to Logcat, filtered by one minimum level. Error-level messages and
 * exceptions also go to UMCrash custom logs, whatever that level is. Every tag gets the same fixed
 * prefix, and the short aliases forward to the full methods.
 */
package app.helper;

import android.util.Log;

import com.umeng.umcrash.UMCrash;

public class AppLogger {
    /**
     * Compared against android.util.Log priorities. With the default ERROR (6), logInfo (INFO is
     * 4) fails 6 <= 4 and prints nothing, while logError still prints.
     */
    public static int minLevel = Log.ERROR;

    public static void logInfo(String tag, String msg) {
        if (msg == null) return;
        String tagFull = "xiaobaiScr_" + tag;
        if (minLevel <= Log.INFO) {
            Log.i(tagFull, msg);
        }
    }

    public static void logInfoException(String tag, String msg, Throwable e) {
        String tagFull = "xiaobaiScr_" + tag;
        if (minLevel <= Log.INFO) {
            Log.i(tagFull, msg, e);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (msg == null) return;
        String tagFull = "xiaobaiScr_" + tag;
        if (minLevel <= Log.DEBUG) {
            Log.d(tagFull, msg);
        }
    }

    public static void d(String tag, String msg) { logDebug(tag, msg); }

    public static void debug(String tag, String msg) { logDebug(tag, msg); }

    public static void log(String tag, String msg) { logInfo(tag, msg); }

    public static void error(String tag, String msg) { logError(tag, msg); }

    public static void error(String tag, String msg, Throwable e) { logException(tag, msg, e); }

    public static void warn(String tag, String msg) {
        if (msg == null) return;
        if (minLevel <= Log.WARN) {
            Log.w("xiaobaiScr_" + tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (msg == null) return;
        String tagFull = "xiaobaiScr_" + tag;
        if (minLevel <= Log.ERROR) {
            Log.e(tagFull, msg);
        }
        // Runs even when minLevel suppresses the Logcat output.
        UMCrash.generateCustomLog(msg, tagFull);
    }

    public static void logException(String tag, String msg, Throwable e) {
        String tagFull = "xiaobaiScr_" + tag;
        if (minLevel <= Log.ERROR) {
            Log.e(tagFull, msg, e);
        }
        // The throwable itself is reported, so its stack trace reaches the crash log; msg is only
        // written to Logcat.
        UMCrash.generateCustomLog(e, tagFull);
    }
}
