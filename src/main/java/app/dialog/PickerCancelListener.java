/*
 * Cancel handler for DatePickerDialog. It tells the PickerListener, when one is set, that picking
 * was cancelled, then closes the dialog.
 */
package app.dialog;

import android.view.View;

public class PickerCancelListener implements android.view.View.OnClickListener {

    public final DatePickerDialog dialog;

    public PickerCancelListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.cancel();
        }
        dialog.dismiss();
    }

}
