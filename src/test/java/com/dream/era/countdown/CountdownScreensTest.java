/*
 * Drives the countdown screens under Robolectric with native graphics, as a user would. Each test
 * starts from a freshly seeded first run with privacy consent already stored, then opens
 * MainActivity. It follows each screen change by reading the intent the current activity started
 * and building the next activity from that intent. Results are checked three ways: on the screens
 * themselves, in the LitePal tables, and through the CountDownDataHelper that the seeding step
 * returns.
 */
package com.dream.era.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.model.MomentBean;
import com.dream.era.countdown.ui.AddActivity;
import com.dream.era.countdown.ui.CountdownDetailActivity;
import com.dream.era.countdown.ui.EditActivity;
import com.dream.era.countdown.ui.MomentsActivity;
import com.dream.era.datepicker.view.GregorianLunarCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.countdown.CountDownDataHelper;
import app.dialog.DatePickerDialog;
import app.helper.PrefsHelper;
import app.picker.PickerDataBinder;
import optionpicker.OptionPicker;
import optionpicker.PickerWidget;
import repeat.RepeatOption;
import repeat.RepeatUnit;

/** Issues 5 and 6: the countdown list, adding, the detail pages, editing and deleting, and moments, run as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CountdownScreensTest {

    /**
     * Data helper returned by CountdownRulesTest.firstRun. Tests ask it which countdown is pinned
     * and read its countDowns list after the screens have changed the data.
     */
    private CountDownDataHelper helper;
    /**
     * Kept so the teardown can take the main screen through pause, stop and destroy.
     */
    private ActivityController<MainActivity> mainController;
    private Activity main;

    @Before
    public void startMain() throws Exception {
        // Seeding runs before MainActivity is built, so the main screen's first load already sees
        // the seeded countdowns.
        helper = CountdownRulesTest.firstRun();
        // commit() writes synchronously, so the consent flag is stored before setup() runs
        // MainActivity's onCreate.
        PrefsHelper.getInstance2().prefs.edit().putBoolean("key_privacy_agree", true).commit();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    @After
    public void stopMain() {
        // its pages stay registered on the event bus until destroyed
        mainController.pause().stop().destroy();
    }

    private static Intent started(Activity from, Class<? extends Activity> type) {
        // Runs up to one second of pending main-looper work so a click's posted navigation has
        // happened. It then pops the next started intent and fails unless that intent targets the
        // given class; it also fails if nothing was started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The activity the given one started last, created with the intent it sent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // setup() takes the new activity through create, start and resume, so its views are laid
        // out for the clicks that follow.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** A user's turn of a wheel to value. */
    private static void turn(NumberPicker wheel, int value) {
        int old = wheel.getValue();
        wheel.setValue(value);
        // setValue alone does not notify the listener, so the registered OnValueChangeListener is
        // called by hand with the old and new values, as a real scroll would.
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    private static String text(Activity activity, int id) {
        // Casts the found view, so an id that belongs to a non-TextView fails with a
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity activity, int id) {
        // Idling first lets the adapter's pending layout pass bind its rows, so getChildAt returns
        // laid-out item views.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(id);
    }

    /** Glide loads on its own threads: waits (10 s at most) for the view's image request, and tells whether it drew. */
    private static boolean imageLoaded(ImageView view) throws InterruptedException {
        // Glide keeps the view's Request in the tag under this id.
        Request request = (Request) view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Polls every 50 ms, at most 200 times, idling the main looper each round so Glide's
        // posted callbacks can run.
        for (int i = 0; i < 200 && request.isRunning(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // A request that is still running after the loop, or that failed, is not complete, so the
        // caller's assertion fails.
        return request.isComplete();
    }

    @Test
    public void addCountdownWithLunarDateRepeatPinAndBlurShowsItOnTopAndInTheList() throws Exception {
        // the seeded countdowns with their backgrounds, the pinned 春节 on the card
        RecyclerView rows = list(main, R.id.collect_recycler);
        // Two seeded countdowns are listed, and the first row's background must finish loading
        // through Glide.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(imageLoaded(rows.getChildAt(0).findViewById(R.id.item_bg)));
        assertTrue(text(main, R.id.text_day1).startsWith("春节"));

        main.findViewById(R.id.new_moment_btn).performClick();
        AddActivity add = next(main, AddActivity.class);
        ((EditText) add.findViewById(R.id.nameEditText)).setText("旅行");
        // date: 3 Feb 2031 on the solar wheels; switched to lunar they show 正月十二
        add.findViewById(R.id.pickDateLayout).performClick();
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        GregorianLunarCalendarView calendar = dateDialog.findViewById(R.id.gregorianLunarCalendarView);
        // Wheel months start at 1, so 2 is February. The saved-date check below uses Date with a
        // 0-based month (1) for the same day.
        turn(calendar.yearPicker, 2031);
        turn(calendar.monthPicker, 2);
        turn(calendar.dayPicker, 3);
        dateDialog.findViewById(R.id.iv_toggle).performClick();
        // The displayed-value arrays are 0-based while wheel values start at 1, hence the minus
        // one.
        assertEquals("正月", calendar.monthPicker.getDisplayedValues()[calendar.monthPicker.getValue() - 1]);
        assertEquals("十二", calendar.dayPicker.getDisplayedValues()[calendar.dayPicker.getValue() - 1]);
        dateDialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("农历 辛亥年正月十二", text(add, R.id.dateText));
        // repeat every 1 年, pin, blur 40
        add.findViewById(R.id.repeatLayout).performClick();
        AlertDialog repeatDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first wheel holds the interval and the second the unit. The label check below shows
        // that value 3 on the second wheel gives 年.
        turn(add.optionsPicker.pickers.get(0), 1);
        turn(add.optionsPicker.pickers.get(1), 3);
        repeatDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so any update posted by the positive button has landed before the repeat text is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("每1年重复", text(add, R.id.repeatText));
        add.findViewById(R.id.topToggleImage).performClick();
        ((SeekBar) add.findViewById(R.id.blurSeekBar)).setProgress(40);
        add.findViewById(R.id.saveText).performClick();
        assertTrue(add.isFinishing());

        // Finds the new row by its title; get(0) fails if the save wrote nothing.
        CountDownInfo saved = LitePal.where("mTitle=?", "旅行").find(CountDownInfo.class).get(0);
        assertTrue(saved.isLunar() && saved.isRepeat() && saved.getRepeatInterval() == 1 && "年".equals(saved.getRepeatUnit()));
        // Date(131, 1, 3) is year 1900 + 131 = 2031, month index 1 = February, day 3: the solar
        // day picked on the wheels.
        assertEquals(new Date(131, 1, 3), saved.getTargetDateIgnoreRepeat());
        assertEquals(0.4f, saved.getImageBean().getBGBlur(), 0.001f);
        assertTrue(helper.isTopCountDown(saved));
        // Checked on the same main activity instance, which is never rebuilt in this test.
        assertTrue(text(main, R.id.text_day1).startsWith("旅行"));
        assertEquals(3, list(main, R.id.collect_recycler).getAdapter().getItemCount());
    }

    @Test
    public void pickersTakeAPlainCalendarInLunarModeAndEmptyOrRefilledColumns() {
        // lunar wheels from a plain calendar: 3 Feb 2031 is 正月十二
        GregorianLunarCalendarView calendar = new DatePickerDialog(main, null, false, null).calendarView;
        // GregorianCalendar months are 0-based, so (2031, 1, 3) is 3 Feb 2031, the same day as in
        // the add test.
        calendar.setCalendar(new GregorianCalendar(2031, 1, 3), false, false);
        assertEquals("十二", calendar.dayPicker.getDisplayedValues()[calendar.dayPicker.getValue() - 1]);
        // a repeat interval without units, then given one: refresh selects it
        RepeatOption once = new RepeatOption();
        OptionPicker picker = new OptionPicker.OptionPickerBuilder(main, 2, null).build();
        // The option has no units yet, so the second column starts empty.
        picker.setOptions(Arrays.asList(once));
        once.units = Arrays.asList(new RepeatUnit(4, "年"));
        // Units are assigned after setOptions, and refresh() rebuilds the columns from the changed
        // option, so the unit now appears as the selection.
        picker.wheelOptions.refresh();
        assertEquals("年", picker.wheelOptions.getSelected()[1].getLabel());
        // a column of no options selects none
        PickerDataBinder binder = new PickerDataBinder();
        binder.setView(new PickerWidget(picker));
        // Raw List array: the first column holds the option and the second is empty.
        // selectByValues must leave the empty column's slot null rather than throw.
        binder.setDataSets(new List[] {Arrays.asList(once), new ArrayList<>()});
        binder.selectByValues();
        assertEquals(null, binder.getSelected()[1]);
    }

    @Test
    public void emptyTitleSavesUnderTheDefaultTitle() {
        main.findViewById(R.id.new_moment_btn).performClick();
        AddActivity add = next(main, AddActivity.class);
        // With the title field left empty, exactly one row is stored, under the default_cdd_title
        // string resource.
        add.findViewById(R.id.saveText).performClick();
        assertEquals(1, LitePal.where("mTitle=?", add.getString(R.string.default_cdd_title)).find(CountDownInfo.class).size());
    }

    @Test
    public void detailOpensAtTheTappedRowThenEditSavesAndDeleteAsksAndRemovesWithMoments() {
        // Tapping the second row opens the detail pager at position 1, so the counter reads 2/2
        // over the two seeded countdowns.
        list(main, R.id.collect_recycler).getChildAt(1).performClick();
        CountdownDetailActivity detail = next(main, CountdownDetailActivity.class);
        assertEquals("2/2", text(detail, R.id.countText));
        // smoothScrollToPosition animates, so a second of looper time lets the scroll settle and
        // the counter change.
        detail.recyclerView.smoothScrollToPosition(0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1/2", text(detail, R.id.countText));

        CountDownInfo first = helper.getCountDown(0);
        // The id is kept because the entity is deleted later and must then be looked up by id.
        long id = first.getId();
        detail.findViewById(R.id.topImage).performClick();
        EditActivity edit = next(detail, EditActivity.class);
        ((EditText) edit.findViewById(R.id.title_edit)).setText("新年");
        // The first countdown starts as the pinned one; clicking the favorite icon turns that off
        // before the save.
        assertTrue(helper.isTopCountDown(first));
        edit.favoriteIcon.performClick(); // clears the star
        edit.findViewById(R.id.save_button).performClick();
        // Saving starts MainActivity. The existing main instance is then checked for the new title
        // on its first row.
        started(edit, MainActivity.class);
        assertEquals("新年", LitePal.find(CountDownInfo.class, id).getTitle());
        assertFalse(helper.isTopCountDown(first));
        assertTrue(((TextView) list(main, R.id.collect_recycler).getChildAt(0).findViewById(R.id.item_title)).getText().toString().startsWith("新年"));

        // A linked moment is added so the delete below can be shown to remove moments with the
        // same countdown_id too.
        first.addMoment(new MomentBean("m", "c"));
        first.setImageBeanId(-1); // its background is gone: the blur slider still works
        detail.findViewById(R.id.topImage).performClick();
        edit = next(detail, EditActivity.class);
        // Calls the slider's stop-tracking callback directly, as releasing it would, while no
        // image bean stands behind it. The test only needs this not to throw.
        shadowOf(edit.blurSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(edit.blurSeekBar);
        edit.findViewById(R.id.delete_button).performClick();
        // Delete first asks in a dialog, and nothing is removed until its confirm button is
        // clicked.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确认删除?", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.tv_confirm).performClick();
        started(edit, MainActivity.class);
        // One of the two seeded countdowns remains in the helper. Neither the deleted row nor its
        // moments remain in LitePal.
        assertEquals(1, helper.countDowns.size());
        assertEquals(null, LitePal.find(CountDownInfo.class, id));
        assertEquals(0, LitePal.where("countdown_id=?", String.valueOf(id)).find(MomentBean.class).size());
    }

    @Test
    public void momentsAddTwoAndRemoveOne() {
        list(main, R.id.collect_recycler).getChildAt(0).performClick();
        CountdownDetailActivity detail = next(main, CountdownDetailActivity.class);
        // Tapping the date text on the detail screen opens the moments screen for the countdown
        // shown.
        detail.findViewById(R.id.dateText).performClick();
        MomentsActivity moments = next(detail, MomentsActivity.class);
        for (String title : new String[] {"一", "二"}) {
            // Each round first idles up to a second, so the previous dialog's save and any list
            // update have run before the next add.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            moments.findViewById(R.id.add_fab).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_name)).setText(title);
            ((EditText) dialog.findViewById(R.id.et_content)).setText("内容" + title);
            dialog.findViewById(R.id.tv_confirm).performClick();
        }
        RecyclerView list = list(moments, R.id.moment_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Deletes the first row. The assertions expect 二 to be left, so 一, added first, is listed
        // first.
        list.getChildAt(0).findViewById(R.id.moment_delete).performClick();
        // MomentsActivity keeps the shown countdown in a static field. The query counts the
        // moments still linked to it by countdown_id.
        List<MomentBean> left = LitePal.where("countdown_id=?", String.valueOf(MomentsActivity.countDownInfo.getId())).find(MomentBean.class);
        assertEquals(1, left.size());
        assertEquals("二", left.get(0).getTitle());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
