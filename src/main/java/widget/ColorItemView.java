/*
 * Draws a circular colour swatch sized at 24dp, with an outline that depends on isSelected(). The
 * colour is parsed once in the constructor. The filled disc is inset by two ring widths so that a
 * selection ring fits around it.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.helper.UIUtils;

/**
 * A round swatch of one colour, 24dp, ringed when selected.
 */
public class ColorItemView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;

    public ColorItemView(Context context, String colorStr) {
        super(context);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // colour fails at construction.
        color = Color.parseColor(colorStr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) UIUtils.dpToPx(getContext(), 24);
        // resolveSize lets an EXACTLY spec override the 24dp size and an AT_MOST spec cap it.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example on a 48x48 px view: radius 24 and ring 4, so the disc radius is 16. The selected
        // stroke of 4 is centred at 22 and covers 20 to 24, touching the bounds. The unselected
        // 1px outline sits on the disc edge at 16.
        float radius = Math.min(cx, cy);
        float ring = radius / 6f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(cx, cy, radius - 2 * ring, paint);
        // A grey edge keeps light colours visible; the selected one gets a blue ring.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(isSelected() ? ring : 1);
        paint.setColor(isSelected() ? Color.parseColor("#5480DE") : Color.LTGRAY);
        canvas.drawCircle(cx, cy, isSelected() ? radius - ring / 2 : radius - 2 * ring, paint);
    }
}
