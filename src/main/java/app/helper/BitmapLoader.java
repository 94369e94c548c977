package app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dream.era.countdown.model.WidgetType;

/**
 * Loads the backgrounds of the home-screen widgets as bitmaps of the widget's size.
 */
public class BitmapLoader {

    /**
     * The side in px of a widget's background: 180dp for 3x3 and 3x1, 110dp for the 2x2 card and
     * 40dp for the 1x1 card.
     */
    public static int getWidgetSize(Context context, int widgetType) {
        // Any other type, including an unknown one, gets the 180 dp size.
        float dp = widgetType == WidgetType.TYPE_CARD_2_2 ? 110f : widgetType == WidgetType.TYPE_CARD_1_1 ? 40f : 180f;
        return (int) UIUtils.dpToPx(context, dp);
    }

    /**
     * Decodes an image file, sampled down while it stays at least width x height; null when it
     * cannot be read.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            // Halves while both sides stay at least the target size. For example, a 1000x800 file
            // for 200x200 gets sample 4, giving 250x200. An unreadable file leaves outWidth at -1,
            // so the sample stays 1.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // Returns null when the file can't be decoded.
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            AppLogger.logException("BitmapLoader", e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * A drawable resource drawn into a bitmap; null for an id of 0 or below or when it cannot be
     * loaded.
     */
    public static Bitmap loadResource(Context context, int resId) {
        // Ids of 0 or below are refused before any lookup.
        if (context == null || resId <= 0) {
            return null;
        }
        try {
            return BitmapOps.toBitmap(ContextCompat.getDrawable(context, resId));
        } catch (Throwable e) {
            AppLogger.logException("BitmapLoader", e.getLocalizedMessage(), e);
        }
        return null;
    }

    /**
     * Scales the bitmap to cover width x height, keeps the centre and rounds the corners.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, int radius, int width, int height) {
        // With no bitmap or no target size, the input comes back unrounded.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The larger ratio makes the image cover both sides, cropping equally. For example,
        // 200x100 into 100x100 gives scale 1 and shifts 50 px left.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        // CLAMP repeats the edge pixels if rounding leaves a sub-pixel gap.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // A new bitmap is made on every call. The input bitmap is left as it is.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return output;
    }
}
