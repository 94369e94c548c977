/*
 * Stand-in for the option picker library's picker dialog, written for this project: an AlertDialog
 * that holds the wheel columns side by side with confirm and cancel buttons.
 */
package popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class PickerDialog extends AlertDialog {

    public PickerDialog(Context context, List<? extends View> columns, Runnable onConfirm, Runnable onCancel) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, 0);
        for (View column : columns) {
            row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        setView(row);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (d, which) -> onConfirm.run());
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (d, which) -> onCancel.run());
        setOnCancelListener(d -> onCancel.run());
    }
}
