/*
 * Opens a guide dialog with the owning SelectWidgetTypeDialog's context when clicked: a
 * NoticeDialog when the distribution channel equals one fixed value, otherwise a TipDialog.
 */
package app.dialog;

import android.content.Context;
import android.view.View;

import click.SafeClickListener;
import app.helper.DeviceInfo;

public class GuideClickListener extends SafeClickListener {
    public final SelectWidgetTypeDialog dialog;

    public GuideClickListener(SelectWidgetTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSafeClick(View v) {
        Context context = dialog.context;
        ("update_vivo".equals(DeviceInfo.getChannel())
                ? new NoticeDialog(context) : new TipDialog(context)).show();
    }
}
