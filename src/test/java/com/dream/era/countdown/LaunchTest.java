/*
 * Checks the start-up path. SplashActivity shows a privacy dialog until consent is stored; once
 * consent exists, it starts MainActivity after a short delay and finishes. MainActivity hosts
 * three pages in a ViewPager and sends a key_pate_type extra on to other screens, both when
 * created and on onNewIntent. Every test begins with consent cleared. The delayed start is
 * observed by advancing the main looper and popping the next started intent, and pages are swiped
 * with ViewPager's fake drag.
 */
package com.dream.era.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dream.era.countdown.ui.AddActivity;
import com.dream.era.countdown.ui.SettingsActivity;
import com.dream.era.countdown.ui.SplashActivity;
import com.dream.era.countdown.ui.WidgetSchemaActivity;
import com.dream.era.countdown.ui.WidgetSettingActivity;
import com.dream.era.countdown.webview.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.dialog.PraiseDialog;
import app.dialog.PrivacyDialog;
import app.fragment.HomeFragment;
import app.fragment.NoteFragment;
import app.fragment.SettingsFragment;
import app.helper.PrefsHelper;
import util.Analytics;

/** Issue 4: splash, privacy consent, main screen with its three pages, its buttons and intents. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void noConsent() {
        // Clears consent before each test, so a launch shows the dialog unless the test stores
        // agreement itself.
        PrefsHelper.getInstance().putParam("key_privacy_agree", false);
    }

    private static SplashActivity launch(Intent extras) {
        // The launcher action and category mimic a start from the home screen. The caller's extras
        // are added so the splash can pass them on.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtras(extras);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static Intent afterDelay(Activity from) {
        // Advances the main looper 500 ms to cover the splash's delayed step. A null result means
        // nothing was started in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void firstLaunchAgreeStoresConsentAndOpensMainWithListPage() {
        SplashActivity splash = launch(new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // While the dialog is open, no screen is started, even after the delay.
        assertNull(afterDelay(splash));
        // its two links sit on the policy names of the text and open the web screen
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_speech_privacy_content)).getText();
        // The spans are read in text order: the first must cover 隐私权政策 and the second 服务协议书.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("隐私权政策", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("服务协议书", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        // A null view is passed because only the started intent is checked: WebViewActivity titled
        // 服务协议.
        links[1].onClick(null);
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("服务协议", web.getStringExtra("key_title"));

        // Agreeing stores consent and closes the dialog. Only after that does the delayed start of
        // MainActivity take place.
        dialog.findViewById(R.id.tv_speech_privacy_ok).performClick();
        assertTrue(Analytics.isPrivacyAgreed());
        assertFalse(dialog.isShowing());
        Intent next = afterDelay(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds the main screen from the splash's intent, so it gets the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(0, main.mainFragment.viewPager.getCurrentItem());
        Fragment home = main.mainFragment.fragments.get(0);
        // The first page is the HomeFragment, resumed and marked visible to the user.
        assertTrue(home instanceof HomeFragment && home.isResumed() && home.getUserVisibleHint());
        // the default background key is stored for later starts
        assertEquals(10000, PrefsHelper.getInstance().prefs.getInt("key_main_bg_image_key", -1));
    }

    @Test
    public void disagreeClosesAndStoresNothing() {
        SplashActivity splash = launch(new Intent());
        // Refusing finishes the splash without storing consent or starting anything later.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_speech_privacy_no).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(Analytics.isPrivacyAgreed());
        assertNull(afterDelay(splash));
    }

    @Test
    public void laterLaunchGoesStraightToMainWithTheWidgetsExtras() {
        // With consent already stored, no dialog appears, and the launch intent's key_pate_type
        // extra is passed on to MainActivity.
        PrefsHelper.getInstance().putParam("key_privacy_agree", true);
        SplashActivity splash = launch(new Intent().putExtra("key_pate_type", "key_add_countdown"));
        assertNull(ShadowDialog.getLatestDialog());
        Intent next = afterDelay(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("key_add_countdown", next.getStringExtra("key_pate_type"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainButtonsSwipesAndBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each button starts its screen directly. Each intent is popped so the next check reads
        // only its own.
        main.findViewById(R.id.add).performClick();
        assertEquals(AddActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.widget_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ViewPager pager = main.mainFragment.viewPager;
        // After each swipe, the page now shown gets the visible hint and the one before loses it.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.mainFragment.fragments.get(1) instanceof NoteFragment);
        assertTrue(main.mainFragment.fragments.get(1).getUserVisibleHint());
        assertFalse(main.mainFragment.fragments.get(0).getUserVisibleHint());
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.mainFragment.fragments.get(2) instanceof SettingsFragment);
        assertTrue(main.mainFragment.fragments.get(2).getUserVisibleHint());

        // back sends the task to the background instead of closing the main screen
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    private static void swipeLeft(ViewPager pager) {
        // Idles first so the pager has been laid out and has a width to drag by.
        shadowOf(Looper.getMainLooper()).idle();
        // beginFakeDrag returns false if a drag is already under way; the assertion catches that.
        assertTrue(pager.beginFakeDrag());
        for (int i = 0; i < 6; i++) {
            // Six drags of a tenth of the width come to 60%, past the halfway point, so the pager
            // settles on the next page. For a 1000 px pager that is 600 px.
            pager.fakeDragBy(-pager.getWidth() / 10f);
        }
        pager.endFakeDrag();
        for (int i = 0; i < 3; i++) { // the next frames end the page scroll (no frames drawn here)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            // computeScroll moves the scroller to the advanced clock's position and, once the
            // scroller is finished, lets the pager complete the page change.
            pager.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageTypeIntentsOnCreateAndOnNewIntent() {
        Intent add = new Intent().putExtra("key_pate_type", "key_add_countdown");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, add).setup();
        assertEquals(AddActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        Bundle state = new Bundle();
        // The saved bundle is what makes the second build a restore rather than a fresh start.
        controller.saveInstanceState(state);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, add).setup(state).get(); // restored: no second add page
        assertNull(shadowOf(main).getNextStartedActivity());

        // key_weight_settings opens WidgetSettingActivity and passes the appWidgetId extra on
        // unchanged.
        main.onNewIntent(new Intent().putExtra("key_pate_type", "key_weight_settings").putExtra("appWidgetId", 7));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(WidgetSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(7, settings.getIntExtra("appWidgetId", 0));

        main.onNewIntent(new Intent().putExtra("key_pate_type", "key_main"));
        // key_main shows a PraiseDialog rather than starting a screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PraiseDialog);

        // An unknown page type is reported as not handled and starts nothing.
        assertFalse(main.handleIntentSchema(new Intent().putExtra("key_pate_type", "other")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void widgetDeepLinkOpensMainAndCloses() {
        Activity schema = Robolectric.buildActivity(WidgetSchemaActivity.class,
                new Intent(Intent.ACTION_VIEW).putExtra("enter_from", "widget")).setup().get();
        Intent next = shadowOf(schema).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The widget link hands over to MainActivity in a new task, and the link activity finishes
        // itself.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(schema.isFinishing());
    }
}
