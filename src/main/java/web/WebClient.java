package web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dream.era.countdown.webview.WebViewActivity;

/**
 * Keeps http(s) pages in the WebView; other schemes (market:, mqq:, tel: ...) go out as a view intent.
 */
public class WebClient extends WebViewClient {

    public final WebViewActivity activity;

    public WebClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // false lets the WebView load http and https itself.
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // No app handles this scheme.
        }
        // true in both cases, so the WebView never tries to load a non-http scheme, even when no
        // app opened it.
        return true;
    }
}
