/*
 * Click handler whose only action is to dismiss the TipDialog passed to its constructor.
 */
package app.dialog;

import android.view.View;

public class TipDismissListener implements android.view.View.OnClickListener {

    public final TipDialog dialog;

    public TipDismissListener(TipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
