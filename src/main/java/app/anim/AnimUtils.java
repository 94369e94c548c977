/*
 * Shared animation helpers: one reusable instance of each common interpolator, plus linear
 * interpolation between two floats or two ints driven by a fraction.
 */
package app.anim;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class AnimUtils {

    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final TimeInterpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
    public static final TimeInterpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();
    public static final TimeInterpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * A fraction of 0 gives startValue and 1 gives endValue; the fraction is not clamped, so
     * values outside that range extrapolate past either end.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        return startValue + fraction * (endValue - startValue);
    }

    /**
     * Only the offset is rounded, so lerpInt(0, 10, 0.25f) is 0 + round(2.5) = 3.
     */
    public static int lerpInt(int a, int b, float v) {
        return a + Math.round(v * (b - a));
    }
}
