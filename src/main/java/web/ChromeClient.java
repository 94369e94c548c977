/*
 * Puts the page title on the web screen when its title view is empty. It also opens a system
 * chooser for the page's file input, parking the WebView callback in the activity's ufc field
 * until onActivityResult answers it.
 */
package web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dream.era.countdown.webview.WebViewActivity;

/**
 * Shows the page title and opens the file chooser for the page; the result comes back to the
 * activity's onActivityResult under request code 128.
 */
public class ChromeClient extends WebChromeClient {

    public final WebViewActivity activity;

    public ChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Only an empty title view is filled, so a title that is already set is never replaced by
        // this or later page titles.
        if (activity.titleView.getText().length() == 0) {
            activity.titleView.setText(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A still-pending chooser callback is answered with null before being replaced, so the
        // earlier request ends.
        if (activity.ufc != null) {
            activity.ufc.onReceiveValue(null);
        }
        activity.ufc = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), 128);
        } catch (Exception e) {
            // When no chooser can start, the stored callback is dropped, and false tells WebView
            // that no chooser was shown.
            activity.ufc = null;
            return false;
        }
        return true;
    }
}
