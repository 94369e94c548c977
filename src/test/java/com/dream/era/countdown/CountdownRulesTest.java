package com.dream.era.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.model.MatterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.countdown.CountDownDataHelper;
import app.countdown.MatterHelper;
import app.helper.PrefsHelper;
import lunar.LunarCalendar;
import lunar.LunarTables;
import util.DateUtils;

/** Issue 3: the countdown data rules (first-run defaults, repeat rolling, list order, date text) and the lunar logic. */
@RunWith(RobolectricTestRunner.class)
public class CountdownRulesTest {

    /**
     * The state of a first start in this test's fresh application: the app's singletons outlive a test, so the
     * prefs cache is dropped and the helper takes the list and pin of a newly started one (its constructor runs
     * the first-run seeding).
     */
    static CountDownDataHelper firstRun() throws Exception {
        // Dropping the cache makes the prefs be read again, so flags set by an earlier test in the
        // same process do not carry over.
        PrefsHelper.instances.clear();
        CountDownDataHelper helper = CountDownDataHelper.Holder.INSTANCE;
        CountDownDataHelper started = start(CountDownDataHelper.class);
        // Only the fields of the holder's instance are replaced, so code that reaches the helper
        // through the holder sees the first-run list and pin.
        helper.countDowns = started.countDowns;
        helper.topId = started.topId;
        return helper;
    }

    /** Runs a helper's private constructor, as the first use of its holder does. */
    private static <T> T start(Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        // The constructor is private; without this newInstance throws IllegalAccessException.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static CountDownInfo countdown(String title, Date date) {
        return new CountDownInfo(title, date, null, null);
    }

    private static Date daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(System.currentTimeMillis()));
        // Clears the time of day, so the day offsets are counted from midnight.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** A saved countdown repeating every interval unit from start: its target date, checked to be stored. */
    private static Date roll(String unit, int interval, boolean lunar, Date start) {
        CountDownInfo info = countdown("r", start);
        info.setRepeat(true);
        info.setRepeatInterval(interval);
        info.setRepeatUnit(unit);
        info.setLunar(lunar);
        info.save();
        Date target = info.getTargetDate();
        // The rolled target must also be the stored repeat target, not only the value the getter
        // returns.
        assertEquals(target, LitePal.find(CountDownInfo.class, info.getId()).getRepeatTargetDate());
        return target;
    }

    @Test
    public void firstRunSeedsDefaultsOnceAndSpringFestivalIsTheNextLunarNewYear() throws Exception {
        CountDownDataHelper helper = firstRun();
        assertEquals(2, helper.countDowns.size());
        // The seeding order is not assumed: 春节 is taken from whichever of the two rows has that
        // title.
        CountDownInfo spring = helper.countDowns.get("春节".equals(helper.countDowns.get(0).getTitle()) ? 0 : 1);
        // XOR with 1 turns index 0 into 1 and 1 into 0, giving the other of the two rows.
        CountDownInfo exam = helper.countDowns.get(helper.countDowns.indexOf(spring) ^ 1);
        assertEquals("高考", exam.getTitle());
        assertTrue(spring.isLunar() && spring.isRepeat() && spring.getRepeatInterval() == 1 && "年".equals(spring.getRepeatUnit()));
        assertTrue(!exam.isLunar() && exam.isRepeat() && exam.getRepeatInterval() == 1 && "年".equals(exam.getRepeatUnit()));
        assertTrue(helper.isTopCountDown(spring));
        // 春节 rolls to the first lunar new year from today on, and the rolled date is stored
        int lunarYear = new LunarCalendar(daysFromToday(0)).get(LunarCalendar.LUNAR_YEAR);
        Date newYear = new LunarCalendar(true, lunarYear, 1, 1).getTime();
        // If this lunar year's 正月初一 has already passed, the target is the next year's.
        if (DateUtils.getDaysFromNow(newYear) < 0) {
            newYear = new LunarCalendar(true, lunarYear + 1, 1, 1).getTime();
        }
        assertEquals(newYear, spring.getTargetDate());
        assertEquals(newYear, LitePal.find(CountDownInfo.class, spring.getId()).getRepeatTargetDate());
        // a later start loads them and seeds nothing more; the to-dos are seeded once too
        assertEquals(2, start(CountDownDataHelper.class).countDowns.size());
        // The first start seeds the to-dos and the second only loads them, so there must be 4
        // rows, not 8.
        start(MatterHelper.class);
        assertEquals(4, start(MatterHelper.class).matters.size());
        assertEquals(4, LitePal.findAll(MatterInfo.class).size());
    }

    @Test
    public void passedRepeatingDatesRollForwardByIntervalAndUnit() {
        // The steps run -10, -7, -4, -1, 2, so the first day not in the past is 2 days ahead.
        assertEquals(2, DateUtils.getDaysFromNow(roll("天", 3, false, daysFromToday(-10))));
        // A weekly step from -10 gives -3 and then 4.
        assertEquals(4, DateUtils.getDaysFromNow(roll("周", 1, false, daysFromToday(-10))));
        // monthly on the 15th and yearly on 1 March, since 2000: the next such day
        Calendar next = Calendar.getInstance();
        next.setTime(daysFromToday(0));
        next.set(Calendar.DAY_OF_MONTH, 15);
        // If the 15th of this month has passed, the expected day is the 15th of next month.
        next.add(Calendar.MONTH, DateUtils.getDaysFromNow(next.getTime()) < 0 ? 1 : 0);
        // The deprecated Date constructor counts years from 1900 with 0-based months, so this is
        // 15 Jan 2000. Comparing as yyyy-MM-dd ignores the time of day.
        assertEquals(String.format("%tF", next), String.format("%tF", roll("月", 1, false, new Date(100, 0, 15))));
        next.setTime(daysFromToday(0));
        // Calendar months are 0-based, so 2 is March.
        next.set(Calendar.MONTH, 2);
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.YEAR, DateUtils.getDaysFromNow(next.getTime()) < 0 ? 1 : 0);
        assertEquals(String.format("%tF", next), String.format("%tF", roll("年", 1, false, new Date(100, 2, 1))));
        // lunar yearly from 闰四月初一 2020: years without that leap month take 四月, the first one from today on
        LunarCalendar yearly = new LunarCalendar(roll("年", 1, true, new LunarCalendar(true, 2020, -4, 1).getTime()));
        assertEquals(Arrays.asList(4, 1), Arrays.asList(yearly.get(LunarCalendar.LUNAR_MONTH), yearly.get(LunarCalendar.LUNAR_DAY)));
        // The same day one lunar year earlier is already past, so the roll stopped at the first
        // match.
        assertTrue(DateUtils.getDaysFromNow(new LunarCalendar(true, yearly.get(LunarCalendar.LUNAR_YEAR) - 1, 4, 1).getTime()) < 0);
        // lunar monthly on 初一: the next 初一, within a month
        Date monthly = roll("月", 1, true, new LunarCalendar(true, 2000, 1, 1).getTime());
        assertEquals(1, new LunarCalendar(monthly).get(LunarCalendar.LUNAR_DAY));
        // A lunar month has at most 30 days, so the next 初一 lies 0 to 30 days ahead.
        assertTrue(DateUtils.getDaysFromNow(monthly) >= 0 && DateUtils.getDaysFromNow(monthly) <= 30);
    }

    @Test
    public void listSortsByTargetDateWithPassedOnesAtTheEnd() throws Exception {
        CountDownDataHelper helper = firstRun();
        // The seeded rows are removed so that only the four added ones are ordered.
        helper.countDowns.clear();
        helper.addInfo(countdown("far", new Date(199, 0, 1)));
        helper.addInfo(countdown("yesterday", daysFromToday(-1)));
        helper.addInfo(countdown("soon", daysFromToday(3)));
        helper.addInfo(countdown("long ago", new Date(101, 0, 1)));
        List<String> titles = new ArrayList<>();
        for (CountDownInfo info : helper.countDowns) {
            titles.add(info.getTitle());
        }
        // Coming dates go first, nearest first: soon (+3 days), then far (2099). Passed dates
        // follow, most recent first: yesterday, then long ago (2001).
        assertEquals(Arrays.asList("soon", "far", "yesterday", "long ago"), titles);
    }

    @Test
    public void dateTextIsLunarOrSolarWithWeekdayAndRowsShowIt() {
        Date newYear2031 = new Date(131, 0, 23);
        // 23 Jan 2031 is 辛亥年正月初一.
        assertEquals("辛亥年正月初一", DateUtils.formatDate(newYear2031, true));
        // The weekday name comes from the default locale, so the test holds under any language.
        // getShortWeekdays is indexed by the Calendar day constants.
        assertEquals("2031-01-23 " + DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.THURSDAY],
                DateUtils.formatDate(newYear2031, false));
        // a row: days left and the target date; a passed one counts the days since its start date
        TextView days = new TextView(RuntimeEnvironment.getApplication());
        TextView date = new TextView(RuntimeEnvironment.getApplication());
        CountDownInfo lunar = countdown("春节", new Date(199, 0, 1));
        lunar.setLunar(true);
        DateUtils.bindCountDown(null, days, date, lunar);
        assertEquals("目标日: " + DateUtils.formatDate(lunar.getTargetDate(), true), date.getText().toString());
        assertEquals(String.valueOf(DateUtils.getDaysFromNow(lunar.getTargetDate())), days.getText().toString());
        DateUtils.bindCountDown(null, days, date, countdown("开学", daysFromToday(-3)));
        // Its date passed 3 days ago, so the day field counts the days since then.
        assertEquals("3", days.getText().toString());
        assertTrue(date.getText().toString().startsWith("起始日: "));
    }

    @Test
    public void lunarConversionHandlesLeapMonthsAndMonthLengths() {
        // 2020 has a 闰四月 of 29 days from 23 May; 2021 has none, and its 四月 has 29 days
        assertEquals(-4, LunarTables.leapMonth(2020));
        assertEquals(0, LunarTables.leapMonth(2021));
        assertEquals("庚子年闰四月初一", new LunarCalendar(new Date(120, 4, 23)).format());
        // 2020's 闰四月 has 29 days.
        assertEquals(29, LunarCalendar.daysInMonth(2020, -4));
        // A year without that leap month reports 0 days for it.
        assertEquals(0, LunarCalendar.daysInMonth(2021, -4));
        // the published calendar: 2027-02-06 is 丁未年正月初一, 2030-02-03 庚戌年正月初一, 2025 has a 闰六月;
        // the yearly 春节 step from 2026-02-17 lands on 2027-02-06
        assertEquals("丁未年正月初一", new LunarCalendar(new Date(127, 1, 6)).format());
        assertEquals(new Date(130, 1, 3), new LunarCalendar(true, 2030, 1, 1).getTime());
        assertEquals(-6, LunarTables.leapMonth(2025));
        LunarCalendar spring = new LunarCalendar(new Date(126, 1, 17));
        // One lunar year from 2026's 正月初一 is checked to land on the next 正月初一, 6 Feb 2027.
        spring.add(LunarCalendar.LUNAR_YEAR, 1);
        spring.normalize();
        assertEquals(new Date(127, 1, 6), spring.getTime());
        // a missing leap month becomes the plain month, a day past the end the month's last day
        assertEquals(new Date(121, 5, 9), new LunarCalendar(true, 2021, -4, 30).getTime());
        // the date picker's month wheel of 2020: 13 entries, 闰四月 after 四月
        assertEquals("闰四月", LunarTables.monthNames(-4)[4]);
        assertEquals(5, LunarTables.fromMonthIndex(-4, -4));
        assertEquals(5, LunarTables.toMonthIndex(6, -4));
    }
}
