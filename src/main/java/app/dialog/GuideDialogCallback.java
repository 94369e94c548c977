/*
 * Handles the two outcomes of the confirm dialog that SelectWidgetTypeDialog shows on one channel:
 * confirming only logs, while cancelling logs and then opens the same channel-dependent guide
 * dialog that GuideClickListener shows, using the owning dialog's context.
 */
package app.dialog;

import android.content.Context;

import callback.ActionCallback;
import app.helper.AppLogger;
import app.helper.DeviceInfo;

public class GuideDialogCallback implements ActionCallback {
    public final SelectWidgetTypeDialog dialog;

    public GuideDialogCallback(SelectWidgetTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        AppLogger.log("SelectWidgetTypeDialog", "tryGuideDialog() ok");
    }

    @Override
    public void onCancel() {
        AppLogger.log("SelectWidgetTypeDialog", "tryGuideDialog() no");
        Context context = this.dialog.context;
        ("update_vivo".equals(DeviceInfo.getChannel())
                ? new NoticeDialog(context) : new TipDialog(context)).show();
    }
}
