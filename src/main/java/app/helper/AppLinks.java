/*
 * Builds the store details URI for this app and opens the in-app feedback web page.
 */
package app.helper;

import android.app.Activity;
import android.net.Uri;

import com.dream.era.countdown.webview.WebViewActivity;

import util.ActivityHolder;

public class AppLinks {
    public static String marketPackage = "";

    public static Uri marketUri() {
        return Uri.parse("market://details?id=" + DeviceInfo.getPackageName());
    }

    /**
     * Does nothing when there is no top activity; otherwise the page opens first and the event is
     * logged after it.
     */
    public static void openFeedback() {
        Activity activity = ActivityHolder.getTopActivity();
        if (activity == null) {
            return;
        }
        activity.startActivity(WebViewActivity.newIntent(activity, "https://support.qq.com/product/YOUR_PRODUCT_ID", "意见反馈"));
        EventLogger.logPraiseDialog("goto", "feedback");
    }
}
