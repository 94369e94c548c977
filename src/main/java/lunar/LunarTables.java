package lunar;

import com.nlf.calendar.LunarYear;

/**
 * Names and month arithmetic for the date picker. A lunar month is 1..12, negative for a leap
 * month (-4 is 闰四月). A month position is the 1-based entry of the month wheel: in a year with a
 * leap month the wheel has 13 entries, the leap month right after its plain month.
 */
public class LunarTables {
    public static final String[] YEAR_DIGITS = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    public static final String[] DAY_NAMES = {
            "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    private static final String[] MONTH_NAMES = {
            "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月"};

    /**
     * Name of a lunar month, e.g. 正月 for 1 and 闰四月 for -4.
     */
    public static String monthName(int month) {
        // month must be 1..12 or -1..-12; anything else is outside MONTH_NAMES.
        return (month < 0 ? "闰" : "") + MONTH_NAMES[Math.abs(month) - 1];
    }

    /**
     * The leap month of a lunar year as a negative month (-4 for 闰四月), or 0 if it has none.
     */
    public static int leapMonth(int year) {
        // LunarYear gives 0 for a year without a leap month, and negating 0 keeps 0.
        return -LunarYear.fromYear(year).getLeapMonth();
    }

    /**
     * The month wheel labels of a year with the given leap month: 12, or 13 with the leap month
     * after its plain month.
     */
    public static String[] monthNames(int leap) {
        String[] names = new String[leap == 0 ? 12 : 13];
        for (int pos = 1; pos <= names.length; pos++) {
            // Each wheel position is mapped back to its month, so the leap label lands right after
            // its plain month.
            names[pos - 1] = monthName(toMonthIndex(pos, leap));
        }
        return names;
    }

    /**
     * Lunar month (negative for the leap month) to its wheel position 1..13.
     */
    public static int fromMonthIndex(int month, int leap) {
        // The leap month may be passed negative, as leapMonth() returns it.
        leap = Math.abs(leap);
        // With leap 4: months 1..4 keep positions 1..4, -4 takes 5, and 5..12 take 6..13.
        if (leap == 0 || (month > 0 && month <= leap)) {
            return Math.abs(month);
        }
        return Math.abs(month) + 1;
    }

    /**
     * Wheel position 1..13 to the lunar month, negative for the leap month.
     */
    public static int toMonthIndex(int pos, int leap) {
        leap = Math.abs(leap);
        if (leap == 0 || pos <= leap) {
            return pos;
        }
        // With leap 4: position 5 is -4 and position 6 is 五月 (5).
        return pos == leap + 1 ? -leap : pos - 1;
    }

    /**
     * Days in a month at wheel position pos: Gregorian (pos is the month 1..12) or lunar.
     */
    public static int maxDay(int year, int pos, boolean gregorian) {
        if (gregorian) {
            return daysInGregorianMonth(year, pos);
        }
        // The position is turned into a lunar month using this year's leap month before its length
        // is looked up.
        return LunarCalendar.daysInMonth(year, toMonthIndex(pos, leapMonth(year)));
    }

    /**
     * Days in a Gregorian month; month is 1..12.
     */
    public static int daysInGregorianMonth(int year, int month) {
        if (month == 2) {
            // For example, 2000 is a leap year, 1900 is not.
            boolean leapYear = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
            return leapYear ? 29 : 28;
        }
        return month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31;
    }
}
