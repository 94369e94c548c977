/*
 * Click handler that only dismisses its NoticeDialog and notifies no callback.
 */
package app.dialog;

import android.view.View;

public class NoticeDismissListener implements android.view.View.OnClickListener {

    public final NoticeDialog dialog;

    public NoticeDismissListener(NoticeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }

}
