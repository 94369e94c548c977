package app.helper;

import android.app.Activity;
import android.view.Window;

public final class StatusBarUtils {
    /**
     * 设置透明状态栏
     */
    public static final void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.getDecorView().setSystemUiVisibility(1280);
        window.addFlags(Integer.MIN_VALUE);
        window.setStatusBarColor(0);
    }

}
