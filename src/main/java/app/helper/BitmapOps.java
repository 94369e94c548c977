package app.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The colour backgrounds of the home-screen widgets.
 */
public class BitmapOps {

    /**
     * A width x height rectangle of the colour with rounded corners, at alphaPercent (0 to 100) of
     * its opacity.
     */
    public static Drawable createRoundedDrawable(int color, int alphaPercent, int width, int height, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Maps 0 to 100 onto 0 to 255 with integer division. For example, 50 gives 127.
        drawable.setAlpha(alphaPercent * 255 / 100);
        drawable.setCornerRadius(radius);
        // This sets the intrinsic size, so toBitmap draws it at width x height.
        drawable.setSize(width, height);
        return drawable;
    }

    /**
     * The drawable drawn at its own size (1 px where it has none) into a bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A bitmap drawable's own bitmap is returned as is, neither redrawn nor resized.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no size of its own reports -1. Clamping to 1 keeps createBitmap from
        // throwing.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
