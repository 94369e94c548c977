/*
 * Robolectric tests that place the four widget providers through ShadowAppWidgetManager. They
 * check each widget's text, background colour and tap intents, then drive refresh clicks, an edit,
 * deletion, linking of an old 3x3 row and the redraw on a new day. Each test starts from
 * restartApp, which resets the singletons the app keeps between tests and reruns onCreate. setUp
 * then adds one countdown, ten days ahead, which sits at position 0 and is what every placed
 * widget shows.
 */
package com.dream.era.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.era.countdown.app.XBApplication;
import com.dream.era.countdown.cdd.Widget3x1Provider;
import com.dream.era.countdown.cdd.Widget3x3Provider;
import com.dream.era.countdown.cdd.WidgetCard1x1Provider;
import com.dream.era.countdown.cdd.WidgetCard2x2Provider;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.model.WidgetBean;
import com.dream.era.countdown.ui.EditActivity;
import com.dream.era.countdown.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.countdown.CountDownDataHelper;
import app.helper.PrefsHelper;
import lifecycle.WidgetController;
import widget.WidgetRepo;

/** Issue 11: the four home-screen widgets, placed and driven through Robolectric's widget manager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * A fresh Application per test, returned by restartApp.
     */
    XBApplication app;
    /**
     * Robolectric's widget manager: it creates widget ids, binds them to providers and inflates
     * their last RemoteViews into real views.
     */
    ShadowAppWidgetManager widgets;
    /**
     * The only countdown in the list, so position 0 and the countdown id the widget rows point to.
     */
    CountDownInfo info;

    /**
     * A real process creates the Application once; here each test gets a new one while the app's statics stay:
     * register the providers and the activity tracker again, on this Application (privacy agreed).
     */
    static XBApplication restartApp() {
        XBApplication app = (XBApplication) RuntimeEnvironment.getApplication();
        // Without clearing, providers registered on the previous test's Application would stay,
        // and onCreate would not register them again on this one.
        WidgetRepo.Holder.INSTANCE.providers.clear();
        WidgetController.Holder.INSTANCE.registered = false;
        // Cleared so getInstance builds its preferences on this Application, and commit writes the
        // privacy flag synchronously before onCreate reads it.
        PrefsHelper.instances.clear();
        PrefsHelper.getInstance().prefs.edit().putBoolean("key_privacy_agree", true).commit();
        app.onCreate();
        // Cleared after onCreate, so the test sees only the countdowns it adds itself.
        CountDownDataHelper.Holder.INSTANCE.countDowns.clear();
        return app;
    }

    /** Noon, so that a day count holds across a DST change. */
    static Date daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        // The hour is set before adding days, so today+10 lands at noon ten calendar days on and
        // the widget's day count reads 10.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int centrePixel(View root, int imageId) {
        // Assumes the ImageView holds a BitmapDrawable. The centre is sampled, e.g. (150, 75) for
        // a 300x150 bitmap.
        android.graphics.Bitmap b = ((BitmapDrawable) ((ImageView) root.findViewById(imageId)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Taps a view of a placed widget and returns the activity intent its PendingIntent started. */
    static Intent tap(View root, int id) {
        root.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap reads only the intent
        // that tap started. If the tap started nothing it returns null and the caller's
        // getComponent throws.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Before
    public void setUp() {
        app = restartApp();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        info = new CountDownInfo("考试", daysFromToday(10), null, null);
        CountDownDataHelper.Holder.INSTANCE.addInfo(info);
    }

    @Test
    public void eachPlacedWidgetShowsItsCountdownAndItsTapsOpenTheApp() {
        // Formatted in the default locale, the same way the widget's date text is expected to be,
        // e.g. the target date followed by its short weekday name.
        String date = new SimpleDateFormat("yyyy-MM-dd E").format(info.getTargetDate());
        // The default background colour every widget is expected to draw when the countdown sets
        // no colour of its own.
        int blue = Color.parseColor("#5480DE");

        int id = widgets.createWidget(Widget3x3Provider.class, R.layout.layout_widget_3_3_1);
        View v = widgets.getViewFor(id);
        // Joining the three texts into one string makes a single assertion report all of them on
        // failure. The title view shows the countdown title plus a fixed suffix.
        assertEquals("考试还有 10 " + date, text(v, R.id.tv_title) + " " + text(v, R.id.tv_days) + " " + text(v, R.id.tv_date));
        assertEquals(blue, centrePixel(v, R.id.iv_widget_bg_3_3_1));
        Intent root = tap(v, R.id.rl_countdown_r);
        // The countdown area opens the splash screen with page type key_main.
        assertEquals(SplashActivity.class.getName() + " key_main", root.getComponent().getClassName() + " " + root.getStringExtra("key_pate_type"));
        // The widget type sent with a settings tap differs per layout: 10 for 3x3, 20 for 3x1, 11
        // for 2x2 and 12 for 1x1. The same ids appear as WidgetBean types below.
        assertSettingsTap(tap(v, R.id.iv_widget_settings), 10, id);
        assertAddTap(tap(v, R.id.ll_add_countdown));

        id = widgets.createWidget(Widget3x1Provider.class, R.layout.appwidget_3x1);
        v = widgets.getViewFor(id);
        assertEquals("考试还有 10 " + date, text(v, R.id.tv_widget_name) + " " + text(v, R.id.tv_widget_result_day) + " " + text(v, R.id.tv_widget_result_date_text));
        assertEquals(blue, centrePixel(v, R.id.iv_widget_appwidget_img));
        assertSettingsTap(tap(v, R.id.cl_widget_gallery_container), 20, id);
        assertAddTap(tap(v, R.id.fl_widget_multi_add));

        id = widgets.createWidget(WidgetCard2x2Provider.class, R.layout.widgt_layout_card_2x2);
        v = widgets.getViewFor(id);
        assertEquals("考试还有 10 " + date, text(v, R.id.tv_card_2x2_act_title) + " " + text(v, R.id.tv_card_2x2_days) + " " + text(v, R.id.tv_card_2x2_days_label));
        assertEquals(blue, centrePixel(v, R.id.card_bar_other));
        assertSettingsTap(tap(v, R.id.layout_card_2x2_root), 11, id);

        id = widgets.createWidget(WidgetCard1x1Provider.class, R.layout.widget_layout_card1_1);
        v = widgets.getViewFor(id);
        // This layout has only a title and a day count, and no add button, so only the title, the
        // days and the settings tap are checked.
        assertEquals("考试还有 10", text(v, R.id.mTextViewTitle) + " " + text(v, R.id.mTextViewDay));
        assertSettingsTap(tap(v, R.id.md_custom_layout), 12, id);
    }

    static void assertSettingsTap(Intent intent, int type, int id) {
        assertEquals(MainActivity.class.getName() + " key_weight_settings " + type + " " + id, intent.getComponent().getClassName() + " "
                + intent.getStringExtra("key_pate_type") + " " + intent.getIntExtra("key_widget_type", 0) + " " + intent.getIntExtra("appWidgetId", 0));
    }

    static void assertAddTap(Intent intent) {
        assertEquals(MainActivity.class.getName() + " key_add_countdown", intent.getComponent().getClassName() + " " + intent.getStringExtra("key_pate_type"));
    }

    @Test
    public void refreshRedrawsAChangedCountdownAndAnEditUpdatesEveryPlacedWidget() {
        int id3 = widgets.createWidget(Widget3x3Provider.class, R.layout.layout_widget_3_3_1);
        int id31 = widgets.createWidget(Widget3x1Provider.class, R.layout.appwidget_3x1);
        int id22 = widgets.createWidget(WidgetCard2x2Provider.class, R.layout.widgt_layout_card_2x2);
        int id11 = widgets.createWidget(WidgetCard1x1Provider.class, R.layout.widget_layout_card1_1);
        // The rename is only saved to the database. The widgets keep the old title until something
        // redraws them.
        info.setTitle("面试");
        info.save();
        // These views act as the refresh buttons of the 3x3 and 3x1 widgets. idleMainLooper then
        // runs the redraw work they post.
        widgets.getViewFor(id3).findViewById(R.id.ll_title_container).performClick();
        widgets.getViewFor(id31).findViewById(R.id.iv_widget_download_img).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("面试还有", text(widgets.getViewFor(id3), R.id.tv_title));
        assertEquals("面试还有", text(widgets.getViewFor(id31), R.id.tv_widget_name));

        // Another broadcast carrying the widget's id (a resize) pushes nothing that would blank it.
        for (int id : new int[] {id3, id31, id22, id11}) {
            widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new android.os.Bundle()));
            // Rebuilds the view from the last RemoteViews sent. The 2x2 and 1x1 widgets were never
            // refreshed, so they must still show the old title.
            widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
        }
        assertEquals("面试还有 面试还有 考试还有 考试还有", text(widgets.getViewFor(id3), R.id.tv_title) + " " + text(widgets.getViewFor(id31), R.id.tv_widget_name)
                + " " + text(widgets.getViewFor(id22), R.id.tv_card_2x2_act_title) + " " + text(widgets.getViewFor(id11), R.id.mTextViewTitle));

        // Position 0 is the countdown added in setUp.
        Activity edit = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class).putExtra("key_position", 0)).setup().get();
        ((TextView) edit.findViewById(R.id.title_edit)).setText("毕业");
        edit.findViewById(R.id.save_button).performClick();
        // The save posts its widget update to the main looper, so the looper is idled before the
        // views are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("毕业还有", text(widgets.getViewFor(id3), R.id.tv_title));
        assertEquals("毕业还有", text(widgets.getViewFor(id31), R.id.tv_widget_name));
    }

    @Test
    public void deletingAWidgetRemovesItsRowAndTheLastOneClearsTheRefreshMark() {
        // Two widgets from one provider give two rows. Deleting one must leave the other's row.
        int[] ids = widgets.createWidgets(WidgetCard2x2Provider.class, R.layout.widgt_layout_card_2x2, 2);
        WidgetCard2x2Provider provider = (WidgetCard2x2Provider) widgets.getAppWidgetProviderFor(ids[0]);
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        assertNull(provider.findWidgetBean(ids[0]));
        assertEquals(1, LitePal.findAll(WidgetBean.class).size());
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[1]));
        // DISABLED follows the last deletion. The refresh mark is expected to be stored as 0
        // rather than removed, since the -1 default would otherwise come back.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(0, LitePal.findAll(WidgetBean.class).size());
        assertEquals(0, PrefsHelper.getInstance().prefs.getLong("key_widget_update_ms", -1));
    }

    @Test
    public void aLegacy3x3RowIsLinkedToThePlacedWidgetOnce() {
        // Type 10 is the 3x3 widget. The row starts with no appWidgetId, as a row written before
        // linking existed.
        WidgetBean legacy = new WidgetBean(10);
        legacy.setAdded(true);
        legacy.setCountDownInfoId(info.getId());
        legacy.setTextColorStr("#FF000000");
        legacy.save();
        // An arbitrary id, bound to the 3x3 provider without a view being created.
        int placed = 77;
        widgets.bindAppWidgetId(placed, new ComponentName(app, Widget3x3Provider.class));
        // With this flag false, the next onCreate is expected to link the old row to the bound
        // widget id.
        PrefsHelper.getInstance().prefs.edit().putBoolean("key_data_update_to_19", false).commit();
        restartApp();
        WidgetBean linked = WidgetRepo.Holder.INSTANCE.findWidget(10, placed);
        assertEquals("考试 #FF000000", linked.getCountDownInfo().getTitle() + " " + linked.getTextColorStr());

        // After unlinking, a second restart leaves the row unlinked, showing the link step ran
        // only on the restart where the flag was false.
        linked.setAppWidgetId(0);
        linked.save();
        restartApp();
        assertNull(WidgetRepo.Holder.INSTANCE.findWidget(10, placed));
    }

    @Test
    public void theFirstActivityOfANewDayRefreshesThePlacedWidgets() {
        int id = widgets.createWidget(WidgetCard1x1Provider.class, R.layout.widget_layout_card1_1);
        info.setTitle("面试");
        info.save();
        // Any activity starting on the same day as the stored refresh mark leaves the widget as it
        // was.
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals("same day: no redraw", "考试还有", text(widgets.getViewFor(id), R.id.mTextViewTitle));

        // Moving the mark to yesterday noon makes the next activity start count as the first of a
        // new day and redraw the widgets.
        PrefsHelper.getInstance().prefs.edit().putLong("key_widget_update_ms", daysFromToday(-1).getTime()).commit();
        Robolectric.buildActivity(Activity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("面试还有", text(widgets.getViewFor(id), R.id.mTextViewTitle));
    }
}
