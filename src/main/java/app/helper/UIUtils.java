/*
 * Provides drawing and display-metric helpers. They convert between dp and px with density and
 * rounding offsets, read screen dimensions, and build a filled circle drawable from a colour
 * string.
 */
package app.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.DisplayMetrics;

import com.dream.era.countdown.app.XBApplication;

public class UIUtils {
    /**
     * Color.parseColor throws on an unparsable string. The catch then skips the bounds and alpha
     * steps, leaving the drawable's default paint colour.
     */
    public static ShapeDrawable createCircleDrawable(int radius, String str) {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        float f = 255.0f;
        try {
            shapeDrawable.getPaint().setColor(Color.parseColor(str));
            Rect rect = new Rect();
            rect.top = 0;
            rect.left = 0;
            rect.bottom = radius;
            // The bounds form a radius-by-radius square.
            rect.right = radius;
            shapeDrawable.setBounds(rect);
            // 255 makes the drawable fully opaque.
            shapeDrawable.setAlpha((int) (f * 1.0f));
        } catch (Throwable e) {
            AppLogger.logException("UIUtils", e.getLocalizedMessage(), e);
        }
        return shapeDrawable;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics != null) {
            return displayMetrics.heightPixels;
        }
        return 0;
    }

    public static String getString(int resId) {
        return XBApplication.instance.getString(resId);
    }

    public static float dpToPx(Context context, float dp) {
        // The added 0.5 rounds once the result is cast to int. For example, 10 dp at density 2.75
        // gives 28.0.
        return (dp * context.getResources().getDisplayMetrics().density) + 0.5f;
    }

    public static final int getScreenWidth(Context context, boolean pixels) {
        if (context == null) {
            return 0;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        if (displayMetrics == null) {
            return 0;
        }
        if (pixels) {
            return displayMetrics.widthPixels;
        }
        // For example, 1080 px at density 2.75 gives 392.9 dp, which truncates to 392.
        return (int) pxToDp(context, displayMetrics.widthPixels);
    }

    public static float pxToDp(Context context, float px) {
        Resources resources = context.getResources();
        if (resources == null) {
            return px;
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (displayMetrics == null) {
            return px;
        }
        float density = displayMetrics.density;
        // Without usable metrics or a positive density, the value comes back unchanged rather than
        // divided.
        if (density <= 0.0f) {
            return px;
        }
        return (px + 0.5f) / density;
    }
}
