/*
 * Robolectric tests that drive three screens by clicking their views and checking texts, clipboard
 * contents, toasts, dialogs and started intents: the settings tab of the main screen, the separate
 * settings activity and the web-view activity. Shared helpers do four jobs. One builds the main
 * screen and switches its pager to the settings page. One reads the primary clip. One moves the
 * main looper's clock on. One clicks a row and checks the web intent that the click starts. The
 * secure ANDROID_ID and DeviceInfo's cached id and channel are reset around every test, so each
 * test starts from the device id "a1b2c3".
 */
package com.dream.era.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.dream.era.countdown.ui.SettingsActivity;
import com.dream.era.countdown.ui.WidgetSettingActivity;
import com.dream.era.countdown.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.dialog.NoticeDialog;
import app.dialog.TipDialog;
import app.fragment.SettingsFragment;
import app.helper.ClipboardUtils;
import app.helper.DeviceInfo;
import app.helper.GuestPrefs;
import app.helper.PrefsHelper;
import web.ChromeClient;

/** Issue 10: the settings page, the settings screen and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The two-line device summary shown before the full info is revealed; the full text must start
     * with it.
     */
    private static final String SUMMARY = "versionCode: 1\nversionName: 1.0.0";

    /**
     * Runs both before and after each test. It writes the secure ANDROID_ID and nulls DeviceInfo's
     * two static fields, so nothing cached by an earlier test (such as the channel one test sets)
     * carries into the next one.
     */
    @Before
    @After
    public void defaultDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        DeviceInfo.deviceIdCache = DeviceInfo.channelName = null;
    }

    /**
     * Index 2 of the pager and of mainFragment.fragments must be the settings fragment, or the
     * cast throws ClassCastException.
     */
    private static SettingsFragment settingsPage() {
        // setup() runs create, start and resume, so the fragments' views exist before the page is
        // read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mainFragment.viewPager.setCurrentItem(2, false);
        return (SettingsFragment) main.mainFragment.fragments.get(2);
    }

    /**
     * Takes the text of item 0 of the primary clip; with nothing copied yet, getPrimaryClip() is
     * null and this throws.
     */
    private static String clip() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * idleFor moves the paused main looper's clock on by ms and runs every task that falls due in
     * that span; it does not move the wall clock.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks the row and takes the next started intent from the activity's queue; if the click
     * started nothing, the intent is null and getComponent() throws. The url must be followed by
     * "?", so a query string was appended. Its clientVersion parameter must be "1". The intent is
     * returned so a test can build WebViewActivity from it.
     */
    private static Intent web(Activity from, View row, String url, String title) {
        row.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("key_url"), intent.getStringExtra("key_url").startsWith(url + "?"));
        assertEquals("1", Uri.parse(intent.getStringExtra("key_url")).getQueryParameter("clientVersion"));
        assertEquals(title, intent.getStringExtra("key_title"));
        return intent;
    }

    @Test
    public void settingsPageShowsVersionAndSummaryAndCopies() {
        SettingsFragment page = settingsPage();
        assertEquals("意见反馈QQ群：100200300", page.versionText.getText().toString());
        assertEquals(SUMMARY, page.deviceInfoText.getText().toString());

        // The update row copies the version line; the long click on the device text must report
        // itself handled (true) and copies the summary.
        page.rootView.findViewById(R.id.update_layout).performClick();
        assertEquals("意见反馈QQ群：100200300", clip());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.deviceInfoText.performLongClick());
        assertEquals(SUMMARY, clip());
        assertEquals("设备信息已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyRowsShowAndCopyTheDeviceId() {
        // Set before any screen is built, so both the page and the settings activity read "id-42"
        // instead of the default id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "id-42");
        SettingsFragment page = settingsPage();
        assertEquals("id-42", page.idText.getText().toString());
        page.rootView.findViewById(R.id.copy_id_layout).performClick();
        assertEquals("id-42", clip());
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("id-42", screen.deviceIdText.getText().toString());
        // Empties the clipboard, so the next check proves the settings activity's button copied
        // the id, not the page's earlier copy.
        ClipboardUtils.copyToClipboard("");
        screen.copyDeviceIdButton.performClick();
        assertEquals("id-42", clip());
    }

    @Test
    public void sixQuickTapsShowFullDeviceInfo() throws InterruptedException {
        SettingsFragment page = settingsPage();
        // Three taps fall short of six; after the pause below the count restarts, so five more
        // taps (eight in all) still leave the summary.
        for (int i = 0; i < 3; i++) {
            page.deviceInfoText.performClick();
        }
        Thread.sleep(1100); // a pause starts the count again (the page reads the wall clock)
        for (int i = 0; i < 5; i++) {
            page.deviceInfoText.performClick();
        }
        assertEquals(SUMMARY, page.deviceInfoText.getText().toString());
        // The sixth tap of an unbroken run appends the full info: the id from defaultDevice and
        // the channel "official" while channelName is null.
        page.deviceInfoText.performClick();
        String full = page.deviceInfoText.getText().toString();
        assertTrue(full, full.startsWith(SUMMARY) && full.contains("deviceId: a1b2c3") && full.contains("channel: official"));
    }

    @Test
    public void settingsPageWebRowsAndUpdateGuideByChannel() {
        SettingsFragment page = settingsPage();
        View root = page.rootView;
        // The page's rows use a different host from the settings activity's rows; the feedback row
        // goes to the same product page on both.
        web(page.activity, root.findViewById(R.id.privacy_policy_layout), "https://www.appmaker.example/app/privacy_policy_des_dh_app.htm", "隐私政策");
        web(page.activity, root.findViewById(R.id.service_agreement_layout), "https://www.appmaker.example/app/service_agreement_des_dh_app.htm", "服务协议");
        web(page.activity, root.findViewById(R.id.feedback_layout), "https://support.qq.com/product/YOUR_PRODUCT_ID", "意见反馈");

        // With the channel left at its default, the update row shows a TipDialog, and the dialog's
        // button closes it.
        root.findViewById(R.id.update_version_layout).performClick();
        TipDialog tip = (TipDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.button.performClick();
        assertFalse(tip.isShowing());
        // Writes the channel straight into DeviceInfo's static field, so the next click on the
        // same row reads "update_vivo" and shows a NoticeDialog instead.
        DeviceInfo.channelName = "update_vivo";
        // Moves the main looper's clock on by a second between the two clicks on the same row.
        later(1000);
        root.findViewById(R.id.update_version_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsScreenRowsAndClose() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The version row shows the versionName, and its copy button copies the whole line.
        assertEquals("当前版本：1.0.0", screen.versionText.getText().toString());
        screen.copyVersionButton.performClick();
        assertEquals("当前版本：1.0.0", clip());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        assertEquals("a1b2c3", screen.deviceInfoText.getText().toString());
        assertTrue(screen.deviceInfoText.performLongClick());
        assertEquals("a1b2c3", clip());
        // Six taps with no pause reveal the full info, as on the page.
        for (int i = 0; i < 6; i++) {
            screen.deviceInfoText.performClick();
        }
        assertTrue(screen.deviceInfoText.getText().toString().startsWith(SUMMARY));

        web(screen, screen.privacyButton, "https://www.vendor.example/app/privacy_policy_des_dh_app.htm", "隐私政策");
        web(screen, screen.agreementButton, "https://www.vendor.example/app/service_agreement_des_dh_app.htm", "服务协议");
        web(screen, screen.feedbackButton, "https://support.qq.com/product/YOUR_PRODUCT_ID", "意见反馈");
        // The widget-setting row opens WidgetSettingActivity directly, not through a web page.
        screen.widgetSettingButton.performClick();
        assertEquals(WidgetSettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.toolbar_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webScreenLoadsUrlWithTitleAndBackGoesBackThenCloses() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent intent = web(screen, screen.privacyButton, "https://www.vendor.example/app/privacy_policy_des_dh_app.htm", "隐私政策");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私政策", page.titleView.getText().toString());
        assertEquals(intent.getStringExtra("key_url"), shadowOf(page.webView).getLastLoadedUrl());

        // the page's history as the engine keeps it: the loaded page, then a link followed in it
        shadowOf(page.webView).pushEntryToHistory(intent.getStringExtra("key_url"));
        // Two entries give one step back; after it, getOriginalUrl() is the first page again, and
        // a second back finishes the screen.
        shadowOf(page.webView).pushEntryToHistory("https://www.vendor.example/app/next.htm");
        page.backButton.performClick();
        assertFalse(page.isFinishing());
        assertEquals(intent.getStringExtra("key_url"), page.webView.getOriginalUrl());
        page.backButton.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void webLinksOtherSchemesFeedbackGuestAndFileChooser() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent intent = web(screen, screen.feedbackButton, "https://support.qq.com/product/YOUR_PRODUCT_ID", "意见反馈");
        // Empties both GuestPrefs fields, so the feedback screen has to make a new guest identity.
        // The stored guest_open_id then equals the ANDROID_ID "a1b2c3".
        GuestPrefs.openId = GuestPrefs.nickname = "";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // the feedback page gets a guest identity, kept for later visits
        assertTrue(GuestPrefs.nickname, GuestPrefs.nickname.startsWith("游客-"));
        assertEquals("a1b2c3", PrefsHelper.getInstance().prefs.getString("guest_open_id", ""));

        // Links that keep the https scheme stay in the web view (false). An mqqapi link is handled
        // (true) and sent out as an ACTION_VIEW intent carrying that URI.
        assertFalse(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://support.qq.com/x"));
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "mqqapi://card/show"));
        Intent out = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("mqqapi://card/show", out.getDataString());

        // A one-element holder array, because the lambda may only capture an effectively final
        // variable; it keeps the Uri[] passed to the callback.
        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> got[0] = value;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // The chooser is started for a result with request code 128. Delivering RESULT_OK with a
        // content URI hands that URI to the callback as the single element of its array, and
        // page.ufc is null afterwards.
        assertTrue(new ChromeClient(page).onShowFileChooser(page.webView, callback, params));
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(128, chooser.requestCode);
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(Uri.parse("content://media/1"), got[0][0]);
        assertNull(page.ufc);
    }
}
