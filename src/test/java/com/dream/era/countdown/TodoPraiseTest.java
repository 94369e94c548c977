/*
 * Tests the to-do page of the main screen, the edit-matter activity, the rate-us dialog shown on a
 * key_main launch, and the per-day record count that brings that dialog up. setUp points the app's
 * singletons at this test's install: it clears the cached PrefsHelper instances, records privacy
 * consent, swaps in the matters list of a freshly built MatterHelper, and registers the widget
 * lifecycle callbacks. Helpers switch to the to-do tab, read every row's text, fill in and confirm
 * the input dialog, and look up a showing PraiseDialog. A new MatterHelper built by reflection
 * stands for a process restart that reloads the saved list.
 */
package com.dream.era.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dream.era.countdown.model.MatterInfo;
import com.dream.era.countdown.ui.dialog.EditMatterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.countdown.MatterHelper;
import app.dialog.InputDialog;
import app.dialog.PraiseDialog;
import app.helper.PrefsHelper;
import app.praise.PraiseDialogManager;
import app.record.RecordCountRecord;
import lifecycle.WidgetController;
import lifecycle.WidgetLifecycleCallbacks;

/** Issue 9: the to-do page and the rate-us dialog with the counting rule it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TodoPraiseTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // App singletons outlive the per-test Application: point them at this install's prefs, data and activities.
        PrefsHelper.instances.clear();
        PrefsHelper.getInstance2().putParam("key_privacy_agree", true);
        // A fresh helper reads this install's database, seeding it if empty; its list replaces the
        // one the singleton kept from an earlier test.
        MatterHelper.Holder.INSTANCE.matters = startMatterHelper().matters;
        // Registered on this test's Application, which does not have the callbacks an earlier one
        // got.
        app.registerActivityLifecycleCallbacks(new WidgetLifecycleCallbacks(WidgetController.Holder.INSTANCE));
    }

    @After
    public void tearDown() {
        PrefsHelper.instances.clear(); // the consent given above stays with this install
    }

    @Test
    public void todoPageShowsSeedsAddsAndEditsAndKeepsThemAfterRestart() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = todoPage(first.get());
        // The four seeded rows, in order, on a fresh install.
        assertEquals(Arrays.asList("去一趟西藏", "跑一次马拉松", "听一次演唱会", "点击输入待做事项..."), rows(list));
        // The seed at position 2 is shown as done, with the strike-through paint flag set.
        TextView done = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_content);
        assertTrue((done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // The new-matter button opens the input dialog empty, and the confirmed text is appended
        // as the last row.
        first.get().findViewById(R.id.new_matter_btn).performClick();
        confirm("", "买牛奶");
        // Tapping an existing row opens the dialog filled with that row's text; the edit replaces
        // the row in place.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        confirm("跑一次马拉松", "跑两次马拉松");
        List<String> expected = Arrays.asList("去一趟西藏", "跑两次马拉松", "听一次演唱会", "点击输入待做事项...", "买牛奶");
        assertEquals(expected, rows(list));

        // Destroying the screen and loading a new helper from the database must give the same five
        // rows, so both the append and the edit were saved.
        first.pause().stop().destroy();
        MatterHelper.Holder.INSTANCE.matters = startMatterHelper().matters;
        assertEquals(expected, rows(todoPage(Robolectric.buildActivity(MainActivity.class).setup().get())));

        // an insert past the end keeps its place after a restart, ahead of a later append
        MatterHelper.Holder.INSTANCE.insertMatter(new MatterInfo(false, "洗车"), 99);
        MatterHelper.Holder.INSTANCE.addMatter(new MatterInfo(false, "修车"));
        // The list had five rows (0 to 4), so the insert at 99 lands at 5 and the later append at
        // 6 after the reload.
        List<MatterInfo> restarted = startMatterHelper().matters;
        assertEquals("洗车", restarted.get(5).getContent());
        assertEquals("修车", restarted.get(6).getContent());
    }

    @Test
    public void editMatterScreenShowsTheTextAndReturnsTheEdit() {
        // The edit activity fills its field from EXTRA_TEXT; confirming returns RESULT_OK with the
        // edited text in EXTRA_TEXT.
        EditMatterDialog edit = Robolectric.buildActivity(EditMatterDialog.class, new Intent().putExtra(Intent.EXTRA_TEXT, "买牛奶")).setup().get();
        assertEquals("买牛奶", edit.editText.getText().toString());
        edit.editText.setText("买面包");
        edit.confirmButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("买面包", shadowOf(edit).getResultIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateUsDialogFromKeyMainClosesOnEachButtonAndRateOpensTheMarket() {
        // Registers an activity for the market URI of this package, so the package manager can
        // resolve the rate button's intent.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "StoreActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);

        // Each button gets a fresh main screen and dialog. Every button closes the dialog, and
        // only the confirm button starts an intent with the market URI.
        for (int button : new int[]{R.id.iv_rating_cancel, R.id.tv_rating_later, R.id.tv_rating_confirm}) {
            Intent intent = new Intent(app, MainActivity.class).putExtra("key_pate_type", "key_main");
            Robolectric.buildActivity(MainActivity.class, intent).setup();
            Dialog dialog = praiseDialog();
            assertTrue(shadowOf(dialog).isCancelableOnTouchOutside()); // canceled_outside of the config defaults
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            boolean toMarket = false;
            // Drains every intent queued on the application, so the next round sees only its own
            // starts.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                toMarket |= market.getData().equals(started.getData());
            }
            assertEquals(button == R.id.tv_rating_confirm, toMarket);
        }
    }

    @Test
    public void recordsCountPerDayAndTheThirdDayWithRecordsAsksForARating() {
        PraiseDialogManager manager = PraiseDialogManager.Holder.INSTANCE;
        RecordCountRecord record = RecordCountRecord.Holder.INSTANCE;
        // Resets the two singletons' counters, so earlier tests' records do not count.
        manager.mFinishedCount = 0;
        record.lastDay = "";
        record.countDays = record.lastCount = record.allCount = 0;
        Robolectric.buildActivity(MainActivity.class).setup();

        // Three records on one day: the finish count becomes 3, one day with records is counted,
        // and 3 is stored as that day's count.
        for (int i = 0; i < 3; i++) {
            manager.onRecordFinish();
        }
        manager.tryShowPraiseDialog(); // enough records, but the default config's expiry (0) has passed
        assertNull(praiseDialog());
        assertEquals(3, (int) PrefsHelper.getInstance2().getParam("xb_cur_finish_count", 0));
        assertEquals(1, record.countDays);
        assertEquals(3, (int) PrefsHelper.getInstance2().getParam("xb_record_last_count", 0));

        // Pretends the last record was on an earlier day with two days already counted. The next
        // record moves lastDay to today's yyyyMMdd, restarts the day's count at 1 and raises the
        // day count to 3, which brings up the dialog.
        record.lastDay = "20000101"; // records were made on two earlier days
        record.countDays = 2;
        manager.onRecordFinish();
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()), record.lastDay);
        assertEquals(1, record.lastCount);
        assertEquals(3, (int) PrefsHelper.getInstance2().getParam("xb_record_count_days", 0));
        assertTrue(praiseDialog().isShowing());
    }

    /** What a process start does: a new MatterHelper on this install's database (seeding it on first use). */
    private static MatterHelper startMatterHelper() throws Exception {
        // setAccessible lets newInstance call the no-argument constructor even when it is not
        // public.
        Constructor<MatterHelper> constructor = MatterHelper.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static RecyclerView todoPage(MainActivity main) {
        // Switches to pager page 1, the to-do page, before looking up its list.
        StartApp.find(main.getWindow().getDecorView(), ViewPager.class).setCurrentItem(1, false);
        return main.findViewById(R.id.toto_recycler);
    }

    private static List<String> rows(RecyclerView list) {
        // Idles the main looper so pending adapter changes are laid out. Every position must have
        // a bound ViewHolder, so all rows have to fit on screen.
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_content)).getText().toString());
        }
        return texts;
    }

    /**
     * shown is the text the latest InputDialog must open with and typed replaces it. The dialog
     * must close on confirm, and the looper is idled so the list updates.
     */
    private static void confirm(String shown, String typed) {
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        assertEquals(shown, dialog.input.getText().toString());
        dialog.input.setText(typed);
        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first shown dialog that is a PraiseDialog and still showing, or null if there is
     * none, after running pending main-looper tasks.
     */
    private static Dialog praiseDialog() {
        ShadowLooper.idleMainLooper();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PraiseDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
