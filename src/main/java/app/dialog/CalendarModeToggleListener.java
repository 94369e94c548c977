/*
 * Toggles DatePickerDialog between lunar and Gregorian display. The view's selected state stands
 * for lunar mode, matching DatePickerDialog, which selects the toggle when it opens in lunar mode.
 */
package app.dialog;

import android.view.View;

import click.SafeClickListener;

public class CalendarModeToggleListener extends SafeClickListener {

    public final DatePickerDialog dialog;

    public CalendarModeToggleListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSafeClick(View v) {
        // The new state is the inverse of the current one; it is stored on the view only after the
        // calendar switches.
        boolean isSelected = !v.isSelected();

        if (isSelected) {
            dialog.calendarView.setThemeColor(dialog.calendarView.lunarColor);
            // A first argument of false selects lunar, as in DatePickerDialog's setCalendar calls.
            dialog.calendarView.switchMode(false, true);
            dialog.lunarMode = true;
        } else {
            dialog.calendarView.setThemeColor(dialog.calendarView.gregorianColor);
            dialog.calendarView.switchMode(true, true);
            dialog.lunarMode = false;
        }

        v.setSelected(isSelected);
    }

}
