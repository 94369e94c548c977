package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dream.era.countdown.model.BgImageScene;
import com.dream.era.countdown.model.ImageBean;
import com.dream.era.countdown.ui.SelectBGActivity;

import app.helper.ToastCompat;
import app.picker.ImagePicker;

/**
 * Album pick result: the copied image becomes a local-path background, returned to the caller as
 * the selection; a cancelled or failed pick only toasts.
 */
public class AlbumResultCallback implements ImagePicker.ResultCallback {

    public final SelectBGActivity activity;

    public AlbumResultCallback(SelectBGActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String path) {
        // Also kept on the activity. BG_FULL marks it as a full-page background.
        activity.selectedImage = new ImageBean(BgImageScene.BG_FULL, path);
        Intent intent = new Intent();
        // The caller must read the same key. ImageBean has to be Parcelable or Serializable to
        // travel in the extra.
        intent.putExtra("key_cur_select_img_bean", activity.selectedImage);
        activity.setResult(Activity.RESULT_OK, intent);
        // setResult comes before finish so the caller receives the result.
        activity.finish();
    }

    @Override
    public void onFailure(String message) {
        ToastCompat.makeToast(activity, "未选择图片", Toast.LENGTH_SHORT).show();
    }
}
