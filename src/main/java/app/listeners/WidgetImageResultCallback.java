package app.listeners;

import android.widget.Toast;

import com.dream.era.countdown.model.BgImageScene;
import com.dream.era.countdown.model.ImageBean;
import com.dream.era.countdown.model.WidgetType;
import com.dream.era.countdown.ui.WidgetSettingActivity;

import app.helper.ToastCompat;
import app.picker.ImagePicker;

/**
 * An image picked in the widget settings becomes the widget's background (with the blur shown on
 * the bar) and the preview is redrawn; a cancelled or failed pick only toasts.
 */
public class WidgetImageResultCallback implements ImagePicker.ResultCallback {

    public final WidgetSettingActivity activity;

    public WidgetImageResultCallback(WidgetSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String path) {
        // Every type other than 3x3, including the 2x2 and 1x1 cards, gets the 3x1 scene.
        int scene = activity.getWidgetBean().getWidgetType() == WidgetType.TYPE_3_3 ? BgImageScene.BG_3X3 : BgImageScene.BG_3X1;
        ImageBean imageBean = new ImageBean(scene, path);
        // The progress is divided by 100. For example, 40 gives a blur of 0.4.
        imageBean.setBGBlur(activity.getBlurSeekBar().getProgress() / 100.0f);
        // Set before the redraw, which draws this bean.
        activity.setImageBean(imageBean);
        activity.refreshPreview();
    }

    @Override
    public void onFailure(String message) {
        ToastCompat.makeToast(activity, "未选择图片", Toast.LENGTH_SHORT).show();
    }
}
