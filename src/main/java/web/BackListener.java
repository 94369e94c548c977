package web;

import android.view.View;

import com.dream.era.countdown.webview.WebViewActivity;

/**
 * The web screen's back button: goes back in the page history, and closes the screen at its start.
 */
public class BackListener implements View.OnClickListener {

    public final WebViewActivity activity;

    public BackListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Back walks the page history first; the screen closes only when there is none.
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
