/*
 * Tests adding a widget from a countdown's detail page through the platform's pin request, the
 * settings screen of a placed widget, and the countdown chooser of the 2x2 card. Every test starts
 * from WidgetsTest.restartApp with two countdowns, "考试" in 10 days and "旅行" in 30. The ones that
 * pick position 1 expect the second of them. The static helpers follow a tap on a placed widget to
 * the screen it opens, save settings while waiting for background rendering, and compare colours
 * channel by channel. Results are checked on the views Robolectric renders for the widget ids,
 * including the centre pixel of a background image.
 */
package com.dream.era.countdown;

import static com.dream.era.countdown.WidgetsTest.centrePixel;
import static com.dream.era.countdown.WidgetsTest.daysFromToday;
import static com.dream.era.countdown.WidgetsTest.tap;
import static com.dream.era.countdown.WidgetsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.countdown.app.XBApplication;
import com.dream.era.countdown.cdd.EmptyWidgetCallback;
import com.dream.era.countdown.cdd.Widget3x1Provider;
import com.dream.era.countdown.cdd.Widget3x3Provider;
import com.dream.era.countdown.cdd.WidgetCard2x2Provider;
import com.dream.era.countdown.cdd.WidgetUtils;
import com.dream.era.countdown.model.BgImageType;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.model.ImageBean;
import com.dream.era.countdown.model.WidgetBean;
import com.dream.era.countdown.ui.CountdownDetailActivity;
import com.dream.era.countdown.ui.SelectCountDownPage;
import com.dream.era.countdown.ui.SettingsActivity;
import com.dream.era.countdown.ui.WidgetSettingActivity;
import com.dream.era.countdown.ui.view.ColorSelectorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.countdown.CountDownDataHelper;
import app.dialog.TipDialog;
import widget.WidgetRepo;

/** Issue 12: adding a widget from the app, widget settings, and choosing a card's countdown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetSetupTest {

    /**
     * The restarted application and the shadow of its AppWidgetManager, used to create widgets,
     * allow pinning and read rendered views.
     */
    XBApplication app;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = WidgetsTest.restartApp();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Index 0 is "考试" (10 days), index 1 is "旅行" (30 days).
        CountDownDataHelper.Holder.INSTANCE.addInfo(new CountDownInfo("考试", daysFromToday(10), null, null));
        CountDownDataHelper.Holder.INSTANCE.addInfo(new CountDownInfo("旅行", daysFromToday(30), null, null));
    }

    /** The detail page of the second countdown, its add-widget dialog open, and a tap on the 3x3 type. */
    ActivityController<CountdownDetailActivity> add3x3FromDetailPage() {
        // The detail page reads this static index when it is built, so it must be set before
        // setup().
        CountdownDetailActivity.currentIndex = 1;
        ActivityController<CountdownDetailActivity> detail = Robolectric.buildActivity(CountdownDetailActivity.class).setup();
        detail.get().findViewById(R.id.dayText).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.slv_widget_list);
        // The dialog lists one type per provider in WidgetRepo, and position 0 is the 3x3 type.
        assertEquals(WidgetRepo.Holder.INSTANCE.providers.size(), types.getAdapter().getItemCount());
        types.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Lets the pin request, or its failure path, run before the caller checks toasts and
        // dialogs.
        ShadowLooper.idleMainLooper();
        return detail;
    }

    @Test
    public void addingA3x3FromTheDetailPagePinsItWithThatCountdown() {
        widgets.setRequestPinAppWidgetSupported(true);
        add3x3FromDetailPage();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Robolectric sends the pin callback inside requestPinAppWidget, before the app listens; a launcher
        // sends it once the user accepts.
        app.sendBroadcast(new Intent("action_create_task_page_appwidget").setPackage(app.getPackageName()));
        // The broadcast goes to this package only; after it runs, the success toast is shown and
        // the add dialog is closed.
        ShadowLooper.idleMainLooper();
        assertEquals("添加成功，请前往桌面查看!", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Sending ACTION_APPWIDGET_UPDATE for the pinned ids to a new provider renders the widget.
        // Its title shows the second countdown, so the choice made on the detail page was stored
        // with it.
        int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, Widget3x3Provider.class));
        new Widget3x3Provider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        assertEquals("旅行还有", text(widgets.getViewFor(ids[0]), R.id.tv_title));
    }

    @Test
    public void anAcceptedPinIsReportedAsASuccessOnly() {
        widgets.setRequestPinAppWidgetSupported(true);
        StringBuilder told = new StringBuilder();
        // The callback records each call it gets; the exact string "success" shows onSuccess ran
        // once and onCancel never ran.
        WidgetUtils.installWidget(Robolectric.buildActivity(SettingsActivity.class).setup().get(), Widget3x3Provider.class, new EmptyWidgetCallback() {
            @Override public void onSuccess() { told.append("success"); }
            @Override public void onCancel() { told.append("cancel "); }
        });
        app.sendBroadcast(new Intent("action_create_task_page_appwidget").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals("success", told.toString());
    }

    @Test
    public void aPinThatCannotBeDoneShowsTheGuideAndOneTheUserLeavesIsReported() {
        // Without pin support the request fails: a failure toast and the manual-guide TipDialog
        // appear.
        add3x3FromDetailPage();
        assertEquals("添加失败，请按照手动教程添加", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);

        widgets.setRequestPinAppWidgetSupported(true);
        ActivityController<CountdownDetailActivity> detail = add3x3FromDetailPage();
        // With pinning allowed, leaving and returning to the detail page before any accept
        // broadcast is reported with the cancelled toast.
        detail.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("已经取消添加", ShadowToast.getTextOfLatestToast());
    }

    /** A settings tap on the placed widget, followed through the main screen to the screen it opens. */
    static Activity openSettings(ShadowAppWidgetManager widgets, int id, int tapId) {
        // tap returns the intent of the tapped view. The main screen started with it goes on
        // through the application context to WidgetSettingActivity or, for any other class name,
        // SelectCountDownPage.
        Intent toMain = tap(widgets.getViewFor(id), tapId);
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        Intent next = shadowOf(XBApplication.instance).getNextStartedActivity();
        Class<? extends Activity> type = next.getComponent().getClassName().endsWith("WidgetSettingActivity")
                ? WidgetSettingActivity.class : SelectCountDownPage.class;
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Saves, waiting for a blurred background rendered by Glide on its own threads. */
    static void save(Activity settings) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about five seconds), idling the main looper each
        // time so results posted back from other threads run, until the screen finishes.
        settings.findViewById(R.id.widget_setting_save).performClick();
        for (int i = 0; i < 100 && !settings.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
    }

    /** Each channel within 3 (JPEG files, premultiplied alpha). */
    static void assertColour(int expected, int actual) {
        // Compares the four bytes (blue, green, red, alpha) of two ARGB ints one at a time. For
        // example, E57373 against E47575 in the colour bytes passes, since each byte differs by at
        // most 2.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(Integer.toHexString(actual), expected >>> shift & 0xFF, actual >>> shift & 0xFF, 3);
        }
    }

    @Test
    public void settingsOfA3x3ChangeItsTextColourBackgroundBlurAndCountdown() throws Exception {
        // The choices below: text colour child 1, background at position 0, blur bar at 40, and
        // the second countdown; afterwards the stored bean reads blur 0.4.
        int id = widgets.createWidget(Widget3x3Provider.class, R.layout.layout_widget_3_3_1);
        Activity settings = openSettings(widgets, id, R.id.iv_widget_settings);
        ((ColorSelectorView) settings.findViewById(R.id.widget_setting_text_colors)).colorContainer.getChildAt(1).performClick();
        RecyclerView backgrounds = settings.findViewById(R.id.widget_setting_bg_recycler_view);
        backgrounds.findViewHolderForAdapterPosition(0).itemView.performClick();
        SeekBar blur = settings.findViewById(R.id.widget_setting_bg_blur);
        blur.setProgress(40);
        // setProgress does not call onStopTrackingTouch, so the test calls it as a finished drag
        // would.
        shadowOf(blur).getOnSeekBarChangeListener().onStopTrackingTouch(blur);
        settings.findViewById(R.id.widget_setting_title_container).performClick();
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(R.id.rlv_selected_widgets);
        ShadowLooper.idleMainLooper();
        // Position 1 of the chooser is "旅行", whose title the widget must show after saving.
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        save(settings);

        WidgetBean bean = WidgetRepo.Holder.INSTANCE.findWidget(10, id);
        assertEquals(R.drawable.widget_bg_s1 + " 0.4", bean.getImageBean().getBgResId() + " " + bean.getImageBean().getBGBlur());
        // A blurred background is written to a file, and the path kept in the bean must exist
        // after saving.
        assertTrue(new File(bean.getBlurImagePathName()).exists());
        android.view.View v = widgets.getViewFor(id);
        assertEquals("旅行还有", text(v, R.id.tv_title));
        assertEquals(Color.BLACK, ((TextView) v.findViewById(R.id.tv_title)).getCurrentTextColor());
        assertColour(Color.parseColor("#E57373"), centrePixel(v, R.id.iv_widget_bg_3_3_1));
    }

    @Test
    public void aColourFromTheBackgroundRowIsSavedAndDrawn() throws Exception {
        int id = widgets.createWidget(Widget3x3Provider.class, R.layout.layout_widget_3_3_1);
        Activity settings = openSettings(widgets, id, R.id.iv_widget_settings);
        ((ColorSelectorView) settings.findViewById(R.id.widget_setting_bg_colors)).colorContainer.getChildAt(3).performClick();
        save(settings);
        ImageBean background = WidgetRepo.Holder.INSTANCE.findWidget(10, id).getImageBean();
        assertEquals(BgImageType.COLOR_STR + " #FF007CDB", background.getType() + " " + background.getColorStr());
        assertColour(Color.parseColor("#FF007CDB"), centrePixel(widgets.getViewFor(id), R.id.iv_widget_bg_3_3_1));
    }

    @Test
    public void settingsOfA3x1SetAColourWithAlphaOrTheUsersOwnImage() throws Exception {
        int id = widgets.createWidget(Widget3x1Provider.class, R.layout.appwidget_3x1);
        Activity settings = openSettings(widgets, id, R.id.cl_widget_gallery_container);
        RecyclerView backgrounds = settings.findViewById(R.id.widget_setting_bg_recycler_view);
        // Position 3 of the background list is a colour; with the alpha bar at 50 it is drawn at
        // alpha 127, about half of 255, within the tolerance of 3.
        backgrounds.findViewHolderForAdapterPosition(3).itemView.performClick();
        ((SeekBar) settings.findViewById(R.id.widget_setting_bg_alpha)).setProgress(50);
        save(settings);
        assertColour(Color.argb(127, 0x00, 0xB3, 0x8C), centrePixel(widgets.getViewFor(id), R.id.iv_widget_appwidget_img));

        settings = openSettings(widgets, id, R.id.cl_widget_gallery_container);
        // The size row starts an activity for a result. The test answers with the file URI of a
        // 400 by 400 green PNG it writes to the cache, and after saving the widget's centre is
        // green.
        settings.findViewById(R.id.widget_setting_size).performClick();
        File picked = new File(app.getCacheDir(), "green.png");
        Bitmap green = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        save(settings);
        assertColour(Color.GREEN, centrePixel(widgets.getViewFor(id), R.id.iv_widget_appwidget_img));
    }

    @Test
    public void aCardsSettingsTapOpensTheCountdownChooserAndTheCardShowsTheChoice() {
        int id = widgets.createWidget(WidgetCard2x2Provider.class, R.layout.widgt_layout_card_2x2);
        // A tap on the card's root opens the countdown chooser instead of the settings screen.
        Activity page = openSettings(widgets, id, R.id.layout_card_2x2_root);
        assertTrue(page instanceof SelectCountDownPage);
        RecyclerView list = page.findViewById(R.id.RecyclerView);
        // Choosing row 1 finishes the chooser, and the card then shows "旅行" with 30 days.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertEquals("旅行还有 30", text(widgets.getViewFor(id), R.id.tv_card_2x2_act_title) + " " + text(widgets.getViewFor(id), R.id.tv_card_2x2_days));
    }
}
