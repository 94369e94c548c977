/*
 * Window-insets listener for a ViewPager. The pager first applies the insets to itself, and if
 * that consumes them, the children are skipped. Otherwise every child gets the full system-window
 * insets, and the listener reports, for each side, the smallest inset any child left unconsumed.
 */
package app.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

/**
 * ContentInsets 消耗处理类
 */
public class PagerInsetsHandler implements OnApplyWindowInsetsListener {

    /**
     * Reused on every call rather than allocated per pass; values from a previous call are
     * overwritten before use.
     */
    public final Rect contentInsets;
    public final ViewPager pager;

    public PagerInsetsHandler(ViewPager pager) {
        this.pager = pager;
        contentInsets = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(view, insets);
        if (applied.isConsumed()) {
            return applied;
        }

        Rect contentInsets = this.contentInsets;

        // The starting values are the pager's own insets, so with no children the insets come back
        // unchanged.
        contentInsets.left = applied.getSystemWindowInsetLeft();
        contentInsets.top = applied.getSystemWindowInsetTop();
        contentInsets.right = applied.getSystemWindowInsetRight();
        contentInsets.bottom = applied.getSystemWindowInsetBottom();

        for (int i = 0, childCount = pager.getChildCount(); i < childCount; i++) {
            View child = pager.getChildAt(i);
            // Each child receives the same applied insets, not the narrowed ones, so siblings do
            // not affect each other.
            WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(child, applied);
            // Example: a top inset of 80, with one child returning 0 and another returning 80,
            // gives 0, so the pager's parent sees the top as consumed.
            contentInsets.left = Math.min(childInsets.getSystemWindowInsetLeft(), contentInsets.left);
            contentInsets.top = Math.min(childInsets.getSystemWindowInsetTop(), contentInsets.top);
            contentInsets.right = Math.min(childInsets.getSystemWindowInsetRight(), contentInsets.right);
            contentInsets.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), contentInsets.bottom);
        }

        return applied.replaceSystemWindowInsets(contentInsets.left, contentInsets.top, contentInsets.right, contentInsets.bottom);
    }
}
