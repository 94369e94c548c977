/*
 * Lets the user pick a date with three NumberPickerViews for year, month and day, labelled either
 * with Gregorian numbers or with lunar names. setCalendar brings a Calendar into 1901..2100 and
 * builds the label arrays lazily through setDisplayData. It then fills the pickers in year, month,
 * day order, because each range depends on the one before. onValueChange keeps the month list and
 * day range consistent when a higher picker moves, and reports the date as CalendarData. Every
 * range change goes through setPickerValues, which can roll a picker to its new value.
 */
package com.dream.era.datepicker.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import lunar.LunarCalendar;
import com.dream.era.datepicker.R;
import lunar.LunarTables;

import java.util.Calendar;

/**
 * Three-picker date view that switches between Gregorian and lunar labels. Picker values are
 * 1-based: years 1901..2100, months 1..12 (1..13 in a lunar year with a leap month), and days
 * 1..month length. Every change is reported to dateChangedListener.
 */
public class GregorianLunarCalendarView extends LinearLayout implements NumberPickerView.OnValueChangeListener {
    /**
     * These label arrays stay null until setDisplayData builds them for the mode in use. Entry i
     * labels picker value i + 1, except the year arrays, where entry i labels year 1901 + i.
     */
    public String[] gregorianYears;
    public String[] gregorianMonths;
    public String[] gregorianDays;
    public String[] lunarYears;
    public String[] lunarMonths;
    public String[] lunarDays;
    /**
     * Month names for the current lunar year's leap layout. onValueChange replaces them when the
     * year changes to one with a different leap month.
     */
    public String[] leapMonths;

    /**
     * Default colors. The constructor overrides a color when the matching XML attribute is
     * present.
     */
    public int gregorianColor = 0xff3388ff;
    public int lunarColor = 0xffee5544;
    public int normalColor = 0xff555555;

    public boolean isGregorian = true;
    /**
     * Master switch for roll animation. setPickerValues animates only when both this field and its
     * animate argument are true.
     */
    public boolean animated = true;

    public NumberPickerView yearPicker;
    public NumberPickerView monthPicker;
    public NumberPickerView dayPicker;

    public DateChangedListener dateChangedListener;

    public interface DateChangedListener {
        void onDateChanged(CalendarData data);
    }

    public GregorianLunarCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // Attribute indices as read here: 0 is the Gregorian color, 1 the lunar color, 2 the
            // normal text color, 3 animated.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
            // getIndexCount and getIndex visit only the attributes actually set in XML, so any
            // absent attribute keeps its field default.
            int count = a.getIndexCount();
            for (int i = 0; i < count; ++i) {
                int index = a.getIndex(i);
                if (index == R.styleable.CalendarView_glcv_ScrollAnimation) {
                    animated = a.getBoolean(index, true);
                } else if (index == R.styleable.CalendarView_glcv_GregorianThemeColor) {
                    gregorianColor = a.getColor(index, 0xff3388ff);
                }
                if (index == R.styleable.CalendarView_glcv_LunarThemeColor) {
                    lunarColor = a.getColor(index, 0xffee5544);
                }
                if (index == R.styleable.CalendarView_glcv_NormalTextColor) {
                    normalColor =  a.getColor(index, 0xff555555);
                }
            }
            a.recycle();
        }

        // The layout must be inflated into this view before findViewById can find the three
        // pickers.
        View.inflate(context, R.layout.view_calendar, this);
        yearPicker = findViewById(R.id.np_year);
        monthPicker = findViewById(R.id.np_month);
        dayPicker = findViewById(R.id.np_day);

        // All three pickers share one listener, and onValueChange tells them apart by identity.
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        if (picker == yearPicker) {
            boolean g = isGregorian;
            int year = newVal;
            int month = monthPicker.getValue();
            int day = dayPicker.getValue();

            // In Gregorian mode only the day range can change with the year. Example: in February,
            // moving from 2020 to 2021 compares 29 with 28, so a selected day 29 drops to 28 and
            // the day picker is rebuilt.
            if (g) {
                int maxDaysOld = LunarTables.maxDay(oldVal, month, true);
                int maxDaysNew = LunarTables.maxDay(year, month, true);
                if (maxDaysOld == maxDaysNew) {
                    // change nothing
                    if (dateChangedListener == null) {
                        return;
                    }
                    dateChangedListener.onDateChanged(new CalendarData(year, month, day, g));
                } else {
                    if (day > maxDaysNew) {
                        day = maxDaysNew;
                    }
                    setPickerValues(dayPicker, day, 1, maxDaysNew, gregorianDays, true, true);

                    // Date change, relayout NumberPickers
                    if (dateChangedListener == null) {
                        return;
                    }
                    dateChangedListener.onDateChanged(new CalendarData(year, month, day, g));
                }
            } else {
                // In lunar mode, a new year whose leap month differs from the old one changes the
                // count and names of the month entries.
                int leap = LunarTables.leapMonth(year);
                int oldleap = LunarTables.leapMonth(oldVal);
                if (leap != oldleap) {
                    leapMonths = LunarTables.monthNames(leap);

                    // The month position becomes a month index under the old leap month and is
                    // taken as an absolute value. It is then turned back into a position under the
                    // new leap month, so the same month stays selected in the new list.
                    int fixedMonth = LunarTables.fromMonthIndex(Math.abs(LunarTables.toMonthIndex(month, oldleap)), leap);

                    // The month list has 13 entries when the new year has a leap month, and 12
                    // otherwise.
                    setPickerValues(monthPicker, fixedMonth, 1,
                            leap == 0 ? 12 : 13, leapMonths, false, true);

                    // Calculate with original month value
                    int maxDaysOld = LunarTables.maxDay(oldVal, month, false);
                    int maxDaysNew = LunarTables.maxDay(year, fixedMonth, false);
                    // Is this month changed???
                    if (maxDaysOld == maxDaysNew) {
                        if (dateChangedListener == null) {
                            return;
                        }
                        dateChangedListener.onDateChanged(new CalendarData(year, fixedMonth, day, g));
                        return;
                    }

                    if (day > maxDaysNew) {
                        day = maxDaysNew;
                    }
                    setPickerValues(dayPicker, day, 1, maxDaysNew, lunarDays, true, true);

                    // Date change, relayout NumberPickerView
                    if (dateChangedListener == null) {
                        return;
                    }
                    dateChangedListener.onDateChanged(new CalendarData(year, fixedMonth, day, g));
                } else {
                    // With the same leap month in both years, the position converts the same way
                    // in each year. Only the month's length can differ.
                    int cmonth = LunarTables.toMonthIndex(month, oldleap);
                    int cmonthnew = LunarTables.toMonthIndex(month, leap);

                    // Is this month changed???
                    int maxDaysOld = LunarCalendar.daysInMonth(oldVal, cmonth);
                    int maxDaysNew = LunarCalendar.daysInMonth(year, cmonthnew);
                    if (maxDaysOld == maxDaysNew) {
                        if (dateChangedListener == null) {
                            return;
                        }
                        dateChangedListener.onDateChanged(new CalendarData(year, month, day, g));
                        return;
                    }

                    if (day > maxDaysNew) {
                        day = maxDaysNew;
                    }

                    setPickerValues(dayPicker, day, 1, maxDaysNew, lunarDays, true, true);

                    // Date change, relayout NumberPickerView
                    if (dateChangedListener == null) {
                        return;
                    }
                    dateChangedListener.onDateChanged(new CalendarData(year, month, day, g));
                }
            }
        }

        // A month change can alter the day range in either mode. Example: in Gregorian mode,
        // moving from January (31 days) to April (30 days) with day 31 selected lowers it to 30.
        if (picker == monthPicker) {
            int year = yearPicker.getValue();
            boolean g = isGregorian;
            int monthIndex = newVal;
            int day = dayPicker.getValue();

            int maxDaysOld = LunarTables.maxDay(year, oldVal, g);
            int maxDaysNew = LunarTables.maxDay(year, monthIndex, g);
            // Is this month changed???
            if (maxDaysOld == maxDaysNew) {
                if (dateChangedListener == null) {
                    return;
                }
                dateChangedListener.onDateChanged(new CalendarData(year, monthIndex, day, g));
                return;
            }

            if (day > maxDaysNew) {
                day = maxDaysNew;
            }

            String[] newValues = g ? gregorianDays : lunarDays;
            setPickerValues(dayPicker, day, 1, maxDaysNew, newValues, true, true);

            // Date change, relayout NumberPickerView
            if (dateChangedListener == null) {
                return;
            }
            dateChangedListener.onDateChanged(new CalendarData(year, monthIndex, day, g));
            return;
        }

        // A day change needs no range work, so the full date is simply read back from the pickers.
        if (picker == dayPicker) {
            if (dateChangedListener == null) {
                return;
            }
            CalendarData data = getCalendarData();
            dateChangedListener.onDateChanged(data);
        }
    }

    /**
     * Each array is built once and cached in its field. Later calls for the same mode reuse it.
     */
    private void setDisplayData(boolean isGregorian) {
        if (isGregorian) {
            if (gregorianYears == null) {
                // The 200 entries run from index 0 (1901) to index 199 (2100), matching picker
                // values 1901..2100.
                gregorianYears = new String[200];
                for (int i = 0; i < gregorianYears.length; i++) {
                    gregorianYears[i] = String.valueOf(1901 + i);
                }
            }
            if (gregorianMonths == null) {
                gregorianMonths = new String[12];
                for (int i = 0; i < gregorianMonths.length; i++) {
                    gregorianMonths[i] = String.valueOf(i + 1);
                }
            }
            if (gregorianDays == null) {
                gregorianDays = new String[31];
                for (int i = 0; i < gregorianDays.length; i++) {
                    gregorianDays[i] = String.valueOf(i + 1);
                }
            }
        } else {
            if (lunarYears == null) {
                lunarYears = new String[200];
                for (int i = 0; i < lunarYears.length; i++) {
                    int num = 1901 + i;
                    StringBuilder builder = new StringBuilder();
                    // Digits are taken from the lowest place upward, and each label is inserted at
                    // the front so the result reads in normal order. Example: 1984 yields the
                    // labels for 1, 9, 8 and 4 in that order.
                    while (num > 0) {
                        int r = num % 10;
                        builder.insert(0, LunarTables.YEAR_DIGITS[r]);
                        num /= 10;
                    }
                    lunarYears[i] = builder.toString();
                }

            }
            if (lunarMonths == null) {
                lunarMonths = new String[12];
                for (int i = 0; i < lunarMonths.length; i++) {
                    // These twelve names serve lunar years without a leap month. Leap years use
                    // LunarTables.monthNames instead.
                    lunarMonths[i] = LunarTables.monthName(i + 1);
                }
            }
            if (lunarDays == null) {
                // There are 30 day names, indexed by day minus one.
                lunarDays = new String[30];
                for (int i = 0; i < lunarDays.length; i++) {
                    int day = i + 1;
                    if (day <= 0 || day >= 31) {
                        throw new IllegalArgumentException("day should be in range of [1, 30] day is " + day);
                    }
                    lunarDays[i] = LunarTables.DAY_NAMES[day - 1];
                }
            }
        }
    }

    /**
     * Gregorian mode tests the calendar's YEAR and lunar mode tests LUNAR_YEAR. Both bounds are
     * inclusive.
     */
    public final boolean isInRange(Calendar calendar, int minYear, int maxYear, boolean g) {
        // The lunar year is a field of LunarCalendar; a plain Calendar is wrapped to read it
        int currentYear = g ? calendar.get(Calendar.YEAR) : (calendar instanceof LunarCalendar
                ? (LunarCalendar) calendar : new LunarCalendar(calendar)).get(LunarCalendar.LUNAR_YEAR);
        return minYear <= currentYear && currentYear <= maxYear;
    }

    /**
     * Gregorian mode edits and returns the same object. Only a year outside the range moves, to
     * January 1 of minYear or to the last day of December in maxYear. Lunar mode always returns a
     * new LunarCalendar at whichever bound is nearer to the Gregorian YEAR, whether or not that
     * year was inside the range.
     */
    public final Calendar clamp(Calendar calendar, int minYear, int maxYear, boolean g) {
        int currentYear = calendar.get(Calendar.YEAR);
        if (g) {
            if (currentYear < minYear) {
                // Clamp to the lower bound
                calendar.set(Calendar.YEAR, minYear);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
            }
            if (currentYear > maxYear) {
                // Clamp to the upper bound
                calendar.set(Calendar.YEAR, maxYear);
                calendar.set(Calendar.MONTH, Calendar.DECEMBER);
                calendar.set(Calendar.DAY_OF_MONTH, LunarTables.daysInGregorianMonth(maxYear, 12));
            }
        } else {
            // Example: YEAR 1850 gives distances 51 and 250, so the result is month 1, day 1 of
            // 1901. Equal distances choose the upper bound.
            if (Math.abs(currentYear - minYear) < Math.abs(currentYear - maxYear)) {
                calendar = new LunarCalendar(true, minYear, 1, 1);
            } else {
                int maxDays = LunarCalendar.daysInMonth(maxYear, 12);
                calendar = new LunarCalendar(true, maxYear, 12, maxDays);
            }
        }
        return calendar;
    }

    /**
     * Null means the current date. The mode flag is stored before setDisplayData runs, so the
     * right label arrays exist when the pickers are filled.
     */
    public final void setCalendar(Calendar calendar, boolean g, boolean animate) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        final int startYear = 1901;
        final int endYear = 2100;
        if (!isInRange(calendar, startYear, endYear, g)) {
            calendar = clamp(calendar, startYear, endYear, g);
        }

        this.isGregorian = g;
        // Non-lunar calendars are wrapped so that the lunar fields can be read in both modes.
        LunarCalendar c = calendar instanceof LunarCalendar
                ? (LunarCalendar) calendar : new LunarCalendar(calendar);

        boolean isGregorian = this.isGregorian;
        setDisplayData(isGregorian);

        int year;
        if (isGregorian) {
            year = c.get(Calendar.YEAR);
            setPickerValues(yearPicker, year, startYear, endYear, gregorianYears, false, animate);
        } else {
            year = c.get(LunarCalendar.LUNAR_YEAR);
            setPickerValues(yearPicker, year, startYear, endYear, lunarYears, false, animate);
        }

        String[] monthValues;
        int month;
        int maxDays;

        // maxDays first holds the month count (12 or 13) and is reused below for the day count.
        if (isGregorian) {
            maxDays = 12;
            month = c.get(Calendar.MONTH) + 1;
            monthValues = gregorianMonths;
        } else {
            // In a year with a leap month, the raw LUNAR_MONTH is converted to a picker position
            // and the 13-name list is used.
            int leap = LunarTables.leapMonth(c.get(LunarCalendar.LUNAR_YEAR));
            if (leap != 0) {
                month = LunarTables.fromMonthIndex(
                        c.get(LunarCalendar.LUNAR_MONTH), leap);
                monthValues = LunarTables.monthNames(leap);
                maxDays = 13;
            } else {
                maxDays = 12;
                month = c.get(LunarCalendar.LUNAR_MONTH);
                monthValues = lunarMonths;
            }
        }
        setPickerValues(monthPicker, month, 1, maxDays, monthValues, false, animate);

        int day;
        String[] dayValues; // Binds values to day NumberPickerView

        if (isGregorian) {
            // The Gregorian day range comes from daysInGregorianMonth for the calendar's year and
            // 1-based month. The hint text resource is shown only in this mode.
            maxDays = LunarTables.daysInGregorianMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
            day = c.get(Calendar.DAY_OF_MONTH);
            dayValues = gregorianDays;
            dayPicker.setHintText(getContext().getResources().getString(R.string.feb_29_days));
        } else {
            int y = c.get(LunarCalendar.LUNAR_YEAR);
            int m = c.get(LunarCalendar.LUNAR_MONTH);
            // m is the raw month field, not the picker position.
            maxDays = LunarCalendar.daysInMonth(y, m);
            day = c.get(LunarCalendar.LUNAR_DAY);
            dayValues = lunarDays;
            dayPicker.setHintText("");
        }
        // The day is set last because its range depends on the year and month chosen above.
        setPickerValues(dayPicker, day, 1, maxDays, dayValues, false, animate);
    }

    /**
     * Switching to the mode already shown does nothing. Otherwise the current picker values become
     * a LunarCalendar, which is brought into 1901..2100 for the target mode and redrawn by
     * setCalendar. clamp returns either that same LunarCalendar or a new one, so the cast holds.
     */
    public void switchMode(boolean g, boolean animate) {
        if (this.isGregorian == g) {
            return;
        }
        LunarCalendar c = getCalendarData().calendar;
        // Fix start and end
        LunarCalendar calendar = isInRange(c, 1901, 2100, g)
                ? c : (LunarCalendar) clamp(c, 1901, 2100, g);
        this.isGregorian = g;
        setCalendar(calendar, g, animate);
    }

    /**
     *
     * Don't use numberPickerView.setValue directly, use this method instead.
     */
    public final void setPickerValues(NumberPickerView numberPickerView, int value, int newMinValue, int newMaxValue,
                                 String[] newDisplayedVales, boolean smoothScroll, boolean animate) {
        // The displayed values must be non-null, non-empty and at least as long as the new span.
        // Example: min 1 and max 13 needs 13 names.
        if (newDisplayedVales == null) {
            throw new IllegalArgumentException("newDisplayedVales should not be null.");
        }

        if (newDisplayedVales.length == 0) {
            throw new IllegalArgumentException("newDisplayedVales's length should not be 0.");
        }

        int newSpan = newMaxValue - newMinValue + 1;
        if (newDisplayedVales.length < newSpan) {
            throw new IllegalArgumentException("newDisplayedVales's length should not be less than newSpan.");
        }

        int oriMin = numberPickerView.getMinValue();
        int oriMax = numberPickerView.getMaxValue();
        int oriSpan = oriMax - oriMin + 1;

        int oriWrappedVal = numberPickerView.getValue(); // wrapped value.
        // The old value is raised to the new minimum so the roll starts inside the new range.
        int oriCurVal = oriWrappedVal < newMinValue ? newMinValue : oriWrappedVal; // current value.

        // order is important!
        numberPickerView.setMinValue(newMinValue);
        // When the span grows, the longer array is installed before the maximum is raised.
        // Otherwise the maximum is lowered first. Either way, at no step is the range wider than
        // the array installed at that moment.
        if (newSpan > oriSpan) { // 新span更大
            numberPickerView.setDisplayedValues(newDisplayedVales);
            numberPickerView.setMaxValue(newMaxValue);
        } else {
            numberPickerView.setMaxValue(newMaxValue);
            numberPickerView.setDisplayedValues(newDisplayedVales);
        }

        // When animating, the picker is first set to the old value and then rolled by the
        // difference. Without animation it jumps straight to value.
        if (animated && animate) {
            // Both ends of the roll pass through limitValue with the new bounds and the combined
            // wrap flags.
            int oldWrappedValue = numberPickerView.limitValue(
                    oriCurVal, numberPickerView.minValue, numberPickerView.maxValue,
                    numberPickerView.wrapWanted && numberPickerView.wrapPossible);
            int newWrappedValue = numberPickerView.limitValue(
                    value, numberPickerView.minValue, numberPickerView.maxValue,
                    numberPickerView.wrapWanted && numberPickerView.wrapPossible);
            int move = newWrappedValue - oldWrappedValue;

            if (numberPickerView.wrapWanted && numberPickerView.wrapPossible) {
                int oneRecycleSize = numberPickerView.getOneRecycleSize();
                int offset = oneRecycleSize / 2;
                // When both wrap flags are set, a move longer than half a recycle goes the other way
                // round. Example: recycle size 12 gives offset 6, so a move of 10 becomes -2.
                if (move < -offset || offset < move) {
                    move = move > 0 ? move - oneRecycleSize : move + oneRecycleSize;
                }
            }

            numberPickerView.setValue(oldWrappedValue);
            if (oldWrappedValue != newWrappedValue) { // need a quick roll.
                numberPickerView.rollBy(move, smoothScroll);
            }
        } else {
            numberPickerView.setValue(value); // default value.
        }
    }

    public void setNormalColor(int color) {
        yearPicker.setNormalTextColor(color);
        monthPicker.setNormalTextColor(color);
        dayPicker.setNormalTextColor(color);
    }

    /**
     * The selected text, hint and divider of all three pickers take the same color.
     */
    public void setThemeColor(int color) {
        yearPicker.setSelectedTextColor(color);
        yearPicker.setHintTextColor(color);
        yearPicker.setDividerColor(color);
        monthPicker.setSelectedTextColor(color);
        monthPicker.setHintTextColor(color);
        monthPicker.setDividerColor(color);
        dayPicker.setSelectedTextColor(color);
        dayPicker.setHintTextColor(color);
        dayPicker.setDividerColor(color);
    }

    public void setNumberPickerDayVisibility(int visibility) {
        setPickerVisibility(dayPicker, visibility);
    }

    public void setNumberPickerMonthVisibility(int visibility) {
        setPickerVisibility(monthPicker, visibility);
    }

    public void setNumberPickerYearVisibility(int visibility) {
        setPickerVisibility(yearPicker, visibility);
    }

    public void setOnDateChangedListener(DateChangedListener dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
    }

    /**
     * An unchanged visibility returns early. Any value other than VISIBLE, INVISIBLE or GONE is
     * ignored.
     */
    public void setPickerVisibility(NumberPickerView pickerView, int visibility) {
        if (pickerView.getVisibility() == visibility) {
            return;
        }
        if (visibility == View.GONE || visibility == View.VISIBLE || visibility == View.INVISIBLE) {
            pickerView.setVisibility(visibility);
        }
    }

    /**
     * These are raw picker values. In lunar mode with a leap month, month is the picker position
     * (1..13), and CalendarData converts it.
     */
    public CalendarData getCalendarData() {
        int year = yearPicker.getValue();
        int month = monthPicker.getValue();
        int day = dayPicker.getValue();

        boolean g = isGregorian;

        return new CalendarData(year, month, day, g);
    }

    public boolean getIsGregorian() {
        return isGregorian;
    }

    public View getNumberPickerDay() {
        return dayPicker;
    }

    public View getNumberPickerMonth() {
        return monthPicker;
    }

    public View getNumberPickerYear() {
        return yearPicker;
    }

    /**
     * A snapshot of the picked date plus a LunarCalendar built from it. year, month and day keep
     * the picker's 1-based values.
     */
    public static class CalendarData {
        public int year;
        public int month;
        public int day;
        public boolean gregorian = false;

        public LunarCalendar calendar;

        public CalendarData(int year, int month, int day, boolean g) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.gregorian = g;

            // In Gregorian mode, month minus one goes to the three-argument constructor. In lunar
            // mode, the picker position is converted with toMonthIndex using the year's leap month
            // before the calendar is built.
            if (g) {
                calendar = new LunarCalendar(year, this.month - 1, this.day);
            } else {
                calendar = new LunarCalendar(true, year, LunarTables.toMonthIndex(
                        month, LunarTables.leapMonth(year)), this.day);
            }
        }
    }
}
