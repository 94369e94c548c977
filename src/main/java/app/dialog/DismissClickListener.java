/*
 * Closes the AddMomentDialog it was built with when its view is tapped, saving nothing.
 */
package app.dialog;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {

    public final AddMomentDialog dialog;

    public DismissClickListener(AddMomentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
