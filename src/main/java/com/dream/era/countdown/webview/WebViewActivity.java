/*
 * Builds and runs an in-app browser screen. newIntent adds app and device details to the given URL
 * as query parameters, and stores the URL and title in extras. onCreate configures the WebView,
 * attaches the chrome client, the view client and the back listener, then reads those extras. It
 * either loads the URL or, for one fixed URL prefix, posts a guest identity form. Any missing
 * guest values are first created in GuestPrefs and saved. onActivityResult passes picked file URIs
 * to the pending ufc callback and then clears it.
 */
package com.dream.era.countdown.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import base.BaseActivity;

import com.dream.era.countdown.R;

import java.util.HashMap;

import app.helper.AppLogger;
import app.helper.DeviceInfo;
import app.helper.GuestPrefs;
import app.helper.PrefsHelper;
import helper.UrlHelper;
import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import web.BackListener;
import web.ChromeClient;
import web.WebClient;

public class WebViewActivity extends BaseActivity {

    public static final int NO_FLAG = 0x00;

    public WebView webView;
    public String url;
    public TextView titleView;
    public ImageView backButton;
    /**
     * Pending file-chooser result callback. onActivityResult answers it at most once and then sets
     * it to null.
     */
    public ValueCallback<Uri[]> ufc;

    /**
     * A null or empty url is stored unchanged. Otherwise the four parameters are appended through
     * UrlHelper. Any exception while parsing or building is logged and leaves url as it was.
     */
    public static Intent newIntent(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("clientVersion", String.valueOf(DeviceInfo.getVersionCode()));
        params.put("os", android.os.Build.VERSION.RELEASE);
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        // One comma-separated string with brand, model and channel. It ends with a trailing comma
        // and space.
        params.put("clientInfo", "device_brand: "+Build.BRAND+", system_model: "+Build.MODEL+", channel: "+DeviceInfo.getChannel()+", ");

        // 安全的添加Url参数
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                Uri.Builder builder = uri.buildUpon();
                if (builder != null) {
                    UrlHelper.appendParams(builder, params);
                    url = builder.build().toString();
                }
            } catch (Throwable e) {
                AppLogger.logInfo("UrlUtils", e.getLocalizedMessage());
            }
        }

        // onCreate reads back these two keys, so renaming one here must be matched there.
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.webView);
        titleView = findViewById(R.id.titleView);
        backButton = findViewById(R.id.backButton);

        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage and database storage are enabled below. Wide view port plus
        // overview mode fit the page width to the screen.
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSaveFormData(true);
        settings.setSavePassword(true);

        // Only the exact low, medium and high densities choose a default zoom. Any other density
        // keeps the WebView default.
        int density = getResources().getDisplayMetrics().densityDpi;
        if (density == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setDisplayZoomControls(false);

        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        webView.setWebChromeClient(new ChromeClient(this));
        webView.setWebViewClient(new WebClient(this));

        backButton.setOnClickListener(new BackListener(this));

        // The title extra may be null, and setText(null) shows empty text.
        String title = getIntent().getStringExtra("key_title");
        titleView.setText(title);

        url = getIntent().getStringExtra("key_url");
        // Only URLs starting with this fixed prefix take the POST path with a guest identity.
        // Every other URL goes to loadUrl.
        if(!TextUtils.isEmpty(url) && url.startsWith("https://support.qq.com/product/YOUR_PRODUCT_ID")){
            AppLogger.logInfo("WebViewActivity","init() 为意见反馈链接，走构造登录态");
            // 这里先默认以游客登录构造登录态
            if (TextUtils.isEmpty(GuestPrefs.openId)) {
                String deviceId = DeviceInfo.getDeviceId();
                GuestPrefs.openId = deviceId;
                if (TextUtils.isEmpty(deviceId)) {
                    GuestPrefs.openId = "default_" + System.currentTimeMillis();
                }
                SharedPreferences prefs = PrefsHelper.getInstance().prefs;
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("guest_open_id", GuestPrefs.openId);
                    editor.apply();
                }
            }
            String openId = GuestPrefs.openId;

            if (TextUtils.isEmpty(GuestPrefs.nickname)) {
                // Four random letters or digits after the guest prefix
                StringBuilder suffix = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    // IntRange(0, 61) is inclusive, which matches the 62 characters of the
                    // alphabet, so every draw is a valid charAt index.
                    suffix.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890"
                            .charAt(RangesKt.random(new IntRange(0, 61), Random.Default)));
                }
                GuestPrefs.nickname = "游客-" + suffix.toString();
                if (TextUtils.isEmpty(GuestPrefs.nickname)) {
                    GuestPrefs.nickname = "游客-aaaa";
                }
                SharedPreferences prefs = PrefsHelper.getInstance().prefs;
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("guest_nickname", GuestPrefs.nickname);
                    editor.apply();
                }
            }
            String nickName = GuestPrefs.nickname;

            if (TextUtils.isEmpty(GuestPrefs.avatarUrl)) {
                // The avatar number is drawn from 2 to 260 inclusive. It is saved under
                // guest_avatar_url like the other guest values.
                GuestPrefs.avatarUrl = "https://txc.gtimg.com/static/v2/img/avatar/"
                        + RangesKt.random(new IntRange(2, 260), Random.Default) + ".svg";
                if (TextUtils.isEmpty(GuestPrefs.avatarUrl)) {
                    GuestPrefs.avatarUrl = "https://txc.gtimg.com/static/v2/img/avatar/1.svg";
                }
                SharedPreferences prefs = PrefsHelper.getInstance().prefs;
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("guest_avatar_url", GuestPrefs.avatarUrl);
                    editor.apply();
                }
            }
            String avatarUrl = GuestPrefs.avatarUrl;

            // The body is key=value pairs joined by &, and postUrl sends it as a POST. getBytes
            // uses the platform default charset.
            String params = "nickname="+nickName+"&avatar="+avatarUrl+"&openid="+openId;
            webView.postUrl(url, params.getBytes());
        }else{
            webView.loadUrl(url);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without a pending callback there is nothing to answer.
        if (ufc == null) {
            return;
        }
        // A cancelled or failed pick reports null to the callback and clears it, so it is not
        // answered twice.
        if (resultCode != RESULT_OK) {
            if (ufc != null) {
                ufc.onReceiveValue(null);
                ufc = null;
            }
            return;
        }

        // 128 is the request code handled as a file pick. ua stays null when no data came back.
        if (requestCode == 128) {
            if (data != null) {
                data.getData();
            }
            if (ufc != null) {
                Uri[] ua = null;
                if (data != null) {
                    String dataString = data.getDataString();
                    // Multiple picks arrive as clip items. A non-null data string is assigned
                    // afterwards, so it replaces that array with a single URI.
                    ClipData cp = data.getClipData();
                    if (cp != null) {
                        ua = new Uri[cp.getItemCount()];
                        for (int i = 0; i < cp.getItemCount(); i++) {
                            ua[i] = cp.getItemAt(i).getUri();
                        }
                    }
                    if (dataString != null) {
                        ua = new Uri[]{Uri.parse(dataString)};
                    }
                }
                ufc.onReceiveValue(ua);
                ufc = null;
            }
        }
    }
}
