/*
 * Lets an activity's content draw under the status bar and makes the bar's background transparent.
 */
package app.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarUtils {
    /**
     * 设置透明状态栏
     */
    public static final void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        // The layout flags extend content behind the status bar while keeping insets stable.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // setStatusBarColor takes effect only while the window draws system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

}
