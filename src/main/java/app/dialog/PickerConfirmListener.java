/*
 * Confirm handler for DatePickerDialog that turns the tracked Gregorian parts into a Date and
 * reports it with the view's current mode.
 */
package app.dialog;

import android.view.View;

import java.util.Date;

public class PickerConfirmListener implements android.view.View.OnClickListener {

    public final DatePickerDialog dialog;

    public PickerConfirmListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            // This Date constructor takes years since 1900 and a 0-based month, so a selectedYear
            // of 1999 becomes 99 and month 3 becomes index 2, at midnight in the default time
            // zone; lunar is the inverse of getIsGregorian.
            dialog.listener.confirm(new Date(dialog.selectedYear - 1900, dialog.selectedMonth - 1, dialog.selectedDay), !dialog.calendarView.getIsGregorian());
        }

        dialog.dismiss();
    }
}
