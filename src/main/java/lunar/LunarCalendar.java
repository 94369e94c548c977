package lunar;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A Gregorian calendar that also answers the Chinese lunar date through the extra fields 801
 * (lunar year), 802 (lunar month 1..12, negative for a leap month: -4 is 闰四月) and 803 (lunar
 * day 1..30). The lunar date belongs to the local year, month and day of this calendar, and
 * the lunar package (com.nlf.calendar) does the conversion. Lunar years run 1901..2100.
 */
public class LunarCalendar extends GregorianCalendar {
    public static final int LUNAR_YEAR = 801;
    public static final int LUNAR_MONTH = 802;
    public static final int LUNAR_DAY = 803;

    static final int MIN_YEAR = 1901;
    static final int MAX_YEAR = 2100;

    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";

    private int lunarYear;
    private int lunarMonth;
    private int lunarDay;
    // The local date (see solarKey()) the lunar fields were computed for; PENDING after a lunar
    // add until normalize() moves the Gregorian date.
    private int lunarKey;
    private static final int PENDING = -1;

    public LunarCalendar(Date date) {
        super();
        setTime(date);
    }

    /**
     * Copies the instant and the time zone, so the local date is the one the source shows.
     */
    public LunarCalendar(Calendar calendar) {
        super(calendar.getTimeZone());
        setTimeInMillis(calendar.getTimeInMillis());
    }

    /**
     * A Gregorian date at midnight; month is 0-based.
     */
    public LunarCalendar(int year, int month, int day) {
        super(year, month, day);
    }

    /**
     * With lunar set, a lunar date (month negative for a leap month; an impossible day or leap
     * month is corrected as by normalize()); otherwise a Gregorian date with a 0-based month.
     */
    public LunarCalendar(boolean lunar, int year, int month, int day) {
        // For a lunar date, January 1 of that year is only a placeholder; normalize() replaces it.
        super(year, lunar ? 0 : month, lunar ? 1 : day);
        if (lunar) {
            lunarYear = year;
            lunarMonth = month;
            lunarDay = day;
            // PENDING stops syncLunar() from overwriting the lunar fields just set with the
            // placeholder's lunar date.
            lunarKey = PENDING;
            normalize();
        }
    }

    @Override
    public int get(int field) {
        // Only 801..803 are lunar; every other field is answered by GregorianCalendar unchanged.
        if (field < LUNAR_YEAR || field > LUNAR_DAY) {
            return super.get(field);
        }
        syncLunar();
        return field == LUNAR_YEAR ? lunarYear : field == LUNAR_MONTH ? lunarMonth : lunarDay;
    }

    /**
     * 801 adds lunar years and keeps month and day; 802 steps lunar months, leap months
     * included. Both leave the Gregorian date as it is until normalize(). Other fields go to
     * GregorianCalendar.
     */
    @Override
    public void add(int field, int amount) {
        if (field == LUNAR_YEAR) {
            syncLunar();
            lunarYear += amount;
        } else if (field == LUNAR_MONTH) {
            syncLunar();
            // A negative month finds the leap month, which may be missing after a year add (闰四月
            // plus one year); then the plain month is stepped from.
            LunarMonth month = LunarMonth.fromYm(lunarYear, lunarMonth);
            if (month == null) {
                month = LunarMonth.fromYm(lunarYear, Math.abs(lunarMonth));
            }
            // Steps count leap months, so 四月 plus 1 in a year with 闰四月 gives -4.
            month = month.next(amount);
            lunarYear = month.getYear();
            lunarMonth = month.getMonth();
        } else {
            super.add(field, amount);
            return;
        }
        // The lunar fields are now ahead of the Gregorian date; PENDING keeps get() from
        // recomputing them until normalize(). The day is kept as it was and clamped there.
        lunarKey = PENDING;
    }

    /**
     * Moves the Gregorian date (keeping the time of day) to the lunar fields. A day past the
     * month's end becomes its last day, a leap month the year lacks becomes the plain month,
     * and years outside 1901..2100 go to the nearer end.
     */
    public void normalize() {
        syncLunar();
        if (lunarYear < MIN_YEAR) {
            lunarYear = MIN_YEAR;
            lunarMonth = 1;
            lunarDay = 1;
        } else if (lunarYear > MAX_YEAR) {
            lunarYear = MAX_YEAR;
            lunarMonth = 12;
            lunarDay = 30;
        }
        // 0 means the year has no such leap month, so the plain month with the same number is
        // used.
        if (daysInMonth(lunarYear, lunarMonth) == 0) {
            lunarMonth = Math.abs(lunarMonth);
        }
        // For example, day 30 in a 29-day month becomes 29; values below 1 become 1.
        lunarDay = Math.max(1, Math.min(lunarDay, daysInMonth(lunarYear, lunarMonth)));

        // Solar months are 1-based and Calendar months 0-based. set(year, month, day) leaves the
        // time of day unchanged.
        Solar solar = Lunar.fromYmd(lunarYear, lunarMonth, lunarDay).getSolar();
        set(solar.getYear(), solar.getMonth() - 1, solar.getDay());
        // Marks the lunar fields as matching the new date, so the next get() does not convert
        // again.
        lunarKey = solarKey();
    }

    /**
     * The lunar date as text, e.g. 甲辰年正月初十 or 庚子年闰四月初一.
     */
    public String format() {
        syncLunar();
        // Year 4 was 甲子. For example, 2024: (2024 - 4) % 60 = 40, 40 % 10 = 0 gives 甲 and 40 % 12
        // = 4 gives 辰. The second % 60 keeps the result non-negative.
        int cycle = ((lunarYear - 4) % 60 + 60) % 60;
        return "" + STEMS.charAt(cycle % 10) + BRANCHES.charAt(cycle % 12) + "年"
                + LunarTables.monthName(lunarMonth) + LunarTables.DAY_NAMES[lunarDay - 1];
    }

    /**
     * Length (29 or 30) of a lunar month, negative for a leap month; 0 when the year has no
     * such leap month.
     */
    public static int daysInMonth(int year, int month) {
        LunarMonth lunarMonth = LunarMonth.fromYm(year, month);
        return lunarMonth == null ? 0 : lunarMonth.getDayCount();
    }

    private int solarKey() {
        // The month is 0-based, so 2024-03-15 gives 20240215. Month and day are below 100, so
        // every date gets its own key.
        return super.get(YEAR) * 10000 + super.get(MONTH) * 100 + super.get(DAY_OF_MONTH);
    }

    /**
     * Recomputes the lunar fields when the Gregorian date has changed since they were set.
     */
    private void syncLunar() {
        int key = solarKey();
        // PENDING means the lunar fields lead and must not be replaced by the old Gregorian
        // date's.
        if (lunarKey == PENDING || lunarKey == key) {
            return;
        }
        // Calendar months are 0-based and Solar months 1-based.
        Lunar lunar = Solar.fromYmd(super.get(YEAR), super.get(MONTH) + 1, super.get(DAY_OF_MONTH)).getLunar();
        lunarYear = lunar.getYear();
        lunarMonth = lunar.getMonth();
        lunarDay = lunar.getDay();
        lunarKey = key;
    }
}
