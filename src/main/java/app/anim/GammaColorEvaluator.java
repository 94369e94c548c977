/*
 * Color evaluator for animators that blends two packed ARGB ints in linear light: RGB channels are
 * decoded with a 2.2 power curve, interpolated, then re-encoded, while alpha is interpolated
 * directly without any curve.
 */
package app.anim;

import android.animation.TypeEvaluator;


/**
 * 伽马校正颜色更佳均匀平滑
 */
public class GammaColorEvaluator implements TypeEvaluator {

    public static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Integer colors; any other type throws ClassCastException.
        int startInt = (Integer) startValue;
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255.0f, 2.2);
        float startG = (float) Math.pow(((startInt >>  8) & 0xff) / 255.0f, 2.2);
        float startB = (float) Math.pow(((startInt >>  0) & 0xff) / 255.0f, 2.2);

        int endInt = (Integer) endValue;
        float endA = ((endInt >> 24) & 0xff) / 255.0f;
        float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255.0f, 2.2);
        float endG = (float) Math.pow(((endInt >>  8) & 0xff) / 255.0f, 2.2);
        float endB = (float) Math.pow(((endInt >>  0) & 0xff) / 255.0f, 2.2);

        // compute the interpolated color in linear space
        float a = AnimUtils.lerp(startA, endA, fraction);
        float r = AnimUtils.lerp(startR, endR, fraction);
        float g = AnimUtils.lerp(startG, endG, fraction);
        float b = AnimUtils.lerp(startB, endB, fraction);
        // convert back to srgb in the [0..255] range
        a *= 255;
        // Example: halfway from black to white, r is 0.5 in linear space, and 0.5^(1/2.2) is about
        // 0.73, which times 255 gives 186 rather than the 128 a plain sRGB blend would give.
        r = (float) Math.pow(r, 1.0/2.2)*255;
        g = (float) Math.pow(g, 1.0/2.2)*255;
        b = (float) Math.pow(b, 1.0/2.2)*255;
        return Math.round(a)<<24 | Math.round(r)<<16 | Math.round(g)<<8 | Math.round(b);
    }
}
