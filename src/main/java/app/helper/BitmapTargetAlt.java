/*
 * Glide target whose ready bitmap goes to the save callback's onBitmap; a cleared load sends an
 * empty path to onPath.
 */
package app.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.listeners.WidgetSaveCallback;
import callback.SaveCallback;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class BitmapTargetAlt extends CustomTarget<Bitmap> {
    public final SaveCallback callback;

    /**
     * The callback may be null, and then both events are ignored. Any non-null callback must be a
     * WidgetSaveCallback for the casts to succeed.
     */
    public BitmapTargetAlt(SaveCallback callback) {
        this.callback = callback;
    }


    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (callback != null) {
            ((WidgetSaveCallback) callback).onBitmap(resource);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        AppLogger.logInfo("ImageUtils", "onLoadCleared() called;");
        if (callback != null) {
            ((WidgetSaveCallback) callback).onPath("");
        }
    }
}
