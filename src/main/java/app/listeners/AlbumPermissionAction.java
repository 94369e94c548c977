package app.listeners;

import android.widget.Toast;

import com.dream.era.countdown.ui.SelectBGActivity;

import app.helper.ToastCompat;
import callback.ActionCallback;
import permission.WidgetCallback;

/**
 * Answer of the album permission explanation: on confirm asks for storage access and, once it is
 * granted, opens the album; a refusal leaves the screen as it was.
 */
public class AlbumPermissionAction implements ActionCallback {

    public final SelectBGActivity activity;

    public AlbumPermissionAction(SelectBGActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // Code 100 must match the check in onSuccess. A success reported for another code opens
        // nothing.
        WidgetCallback.PermissionHolder.INSTANCE.requestPermission(activity, 100, new WidgetCallback.CallbackResult() {
            @Override
            public void onSuccess(int code) {
                if (code == 100) {
                    activity.chooseImageFromAlbum();
                }
            }

            @Override
            public void onFailure(String permission) {
                ToastCompat.makeToast(activity, "未获得存储权限，无法从相册选图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cancelling asks for no permission and changes nothing.
     */
    @Override
    public void onCancel() {

    }
}
