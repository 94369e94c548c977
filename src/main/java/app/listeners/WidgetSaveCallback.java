/*
 * Saves a widget whose background is blurred. onBitmap writes the blurred bitmap to a per-widget
 * JPEG in the app's files folder and passes its path to onPath, or passes an empty string when the
 * write fails. onPath stores the path on the widget, saves the widget, asks WidgetRepo to update
 * it and closes the settings screen. Any empty path only shows a failure toast.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.dream.era.countdown.model.WidgetBean;
import com.dream.era.countdown.ui.WidgetSettingActivity;

import java.io.File;

import app.helper.BitmapUtils;
import app.helper.ToastCompat;
import callback.SaveCallback;
import widget.WidgetRepo;

/**
 * Finishes saving a widget whose background is blurred: the blurred bitmap is written to a file
 * the provider draws from, then the widget is stored and redrawn.
 */
public class WidgetSaveCallback implements SaveCallback {

    public final WidgetSettingActivity activity;

    public WidgetSaveCallback(WidgetSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        WidgetBean widgetBean = activity.getWidgetBean();
        // One file per widget id, for example widget_blur_12.jpg for id 12, so each save of the
        // same widget overwrites the earlier file.
        String path = new File(activity.getFilesDir(), "widget_blur_" + widgetBean.getAppWidgetId() + ".jpg").getAbsolutePath();
        // A failed write becomes an empty path, so the failure toast comes from the same check in
        // onPath.
        onPath(BitmapUtils.saveBitmap(bitmap, path) ? path : "");
    }

    @Override
    public void onPath(String path) {
        // Also covers an empty path given directly; the widget is then left unchanged and the
        // screen stays open.
        if (TextUtils.isEmpty(path)) {
            ToastCompat.makeToast(activity, "保存失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        WidgetBean widgetBean = activity.getWidgetBean();
        widgetBean.setBlurImagePathName(path);
        // The path is set before save, so the stored widget already refers to the new file when
        // WidgetRepo is asked to update it.
        widgetBean.save();
        WidgetRepo.Holder.INSTANCE.update(widgetBean.getWidgetType(), widgetBean.getAppWidgetId());
        ToastCompat.makeToast(activity, "保存成功!", Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
