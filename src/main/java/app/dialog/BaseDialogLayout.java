/*
 * Base for bottom-anchored dialogs that set up their content in the constructor. The window has no
 * title, full width, wrapped height, bottom gravity, a custom animation style, 75% dim and a
 * transparent background. Because getLayoutId() runs inside this constructor, before subclass
 * fields are assigned, it must return a constant and not depend on subclass state.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dream.era.countdown.R;

public abstract class BaseDialogLayout extends Dialog {

    public Context context;

    public BaseDialogLayout(Context context) {
        super(context);
        this.context = context;

        Window window = getWindow();
        // Window features must be requested before setContentView, hence this order.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this.context).inflate(getLayoutId(), null);
        setContentView(view);

        // Clearing the decor padding lets the full-width layout reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = R.style.BaseDialogAnim;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setDimAmount(0.75f);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    public abstract int getLayoutId();

}
