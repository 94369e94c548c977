/*
 * Deferred task that sets the action menu's horizontal translation to the value the bottom bar's C
 * method returns for that menu, the offset and the animate flag, all captured when the task is
 * built.
 */
package app.ui.bottombar;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class MenuTranslateTask implements Runnable {
    public final ActionMenuView menuView;
    public final BottomAppBar appBar;
    public final int offset;
    public final boolean animate;

    public MenuTranslateTask(BottomAppBar appBar, ActionMenuView menuView, int offset, boolean animate) {
        this.appBar = appBar;
        this.menuView = menuView;
        this.offset = offset;
        this.animate = animate;
    }

    @Override
    public void run() {
        this.menuView.setTranslationX(this.appBar.C(this.menuView, this.offset, this.animate));
    }
}
