/*
 * Keeps DatePickerDialog's selected year, month and day in step with the calendar view. Each
 * change event carries a LunarCalendar, whose Gregorian fields are copied into the dialog for
 * PickerConfirmListener to use later. Both the Gregorian and lunar parts are written to the debug
 * log.
 */
package app.dialog;

import com.dream.era.datepicker.view.GregorianLunarCalendarView;

import java.util.Calendar;

import lunar.LunarCalendar;
import app.helper.AppLogger;

public class PickerDateChangeListener implements GregorianLunarCalendarView.DateChangedListener {

    public final DatePickerDialog dialog;

    public PickerDateChangeListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDateChanged(GregorianLunarCalendarView.CalendarData event) {
        LunarCalendar date = event.calendar;
        AppLogger.debug("PickerDateDialog", "Gregorian : " + date.get(Calendar.YEAR)
                + "-" + (date.get(Calendar.MONTH) + 1) + "-"
                + date.get(Calendar.DAY_OF_MONTH) + "\n" + "Lunar     : "
                + date.get(LunarCalendar.LUNAR_YEAR) + "-"
                + date.get(LunarCalendar.LUNAR_MONTH) + "-"
                + date.get(LunarCalendar.LUNAR_DAY));
        dialog.selectedYear = date.get(Calendar.YEAR);
        // Stored 1-based to match the dialog's month convention; a Calendar.MONTH of 11 becomes
        // 12.
        dialog.selectedMonth = (date.get(Calendar.MONTH) + 1);
        dialog.selectedDay = date.get(Calendar.DAY_OF_MONTH);
        date.get(LunarCalendar.LUNAR_YEAR);
        date.get(LunarCalendar.LUNAR_MONTH);
        date.get(LunarCalendar.LUNAR_DAY);
    }

}
