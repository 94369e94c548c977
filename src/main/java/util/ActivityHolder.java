package util;

import android.app.Activity;
import android.net.Uri;

import lifecycle.WidgetController;

public class ActivityHolder {

    public static Activity getTopActivity() {
        return WidgetController.Holder.INSTANCE.getTopActivity();
    }

    /**
     * @param expression the expression to check
     * @param errorMessage the exception message to use if the check fails
     * @throws IllegalArgumentException if {@code expression} is false
     */
    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * Computes the distance between the points (x1, y1) and (x2, y2).
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Performs linear interpolation between {@code a} and {@code b}.
     */
    public static float lerp(float a, float b, float v) {
        // v = 0 gives a and v = 1 gives b. Values outside 0 to 1 extrapolate. lerp(2, 4, 0.25) is
        // 2.5.
        return (1 - v) * a + v * b;
    }

    public static boolean isValidSize(int width, int height) {
        // Integer.MIN_VALUE is rejected on either side. Other negatives pass. Limits of 512 and
        // 384 are inclusive.
        return (width != Integer.MIN_VALUE && height != Integer.MIN_VALUE)
                && width <= 512 && height <= 384;
    }

    public static boolean isMediaContentUri(Uri uri) {
        // Scheme and authority are compared case-sensitively.
        return uri != null && "content".equals(uri.getScheme())
                && "media".equals(uri.getAuthority());
    }

        /**
         * 判断Http请求方式是否含有请求体
         * 只有GET与HEAD两种请求方式不含请求体
         */
        public static boolean requiresBody(String method) {
            // method must not be null. The match is case-sensitive, so "get" counts as having a
            // body.
            if (method.equals("GET") || method.equals("HEAD")) {
                return false;
            }
            return true;
        }

}
