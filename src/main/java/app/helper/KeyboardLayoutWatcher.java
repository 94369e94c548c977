/*
 * Resizes an activity's root content view when the visible window area shrinks, such as when a
 * soft keyboard opens. The constructor registers a global layout listener on the first child of
 * the content frame. On each layout pass, it compares the visible frame height with the last one
 * seen. It then sets the view's height, notifies the shared static listener and requests a new
 * layout.
 */
package app.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardLayoutWatcher {
    /**
     * The listener and extraHeight are static, so every watcher instance shares them.
     */
    public static SizeChangeListener listener;
    public View contentView;
    public FrameLayout.LayoutParams layoutParams;
    /**
     * Starts at 0, so the first layout pass with a non-zero visible height always resizes.
     */
    public int lastVisibleHeight;

    public interface SizeChangeListener {
        default void onLayoutSizeChange() {
        }
    }

    public static int extraHeight = 0;

    public KeyboardLayoutWatcher(final Activity activity) {
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
        this.contentView = frameLayout.getChildAt(0);
        try {
            this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }

                private void possiblyResizeChildOfContent() {
                    Rect rect = new Rect();
                    KeyboardLayoutWatcher.this.contentView.getWindowVisibleDisplayFrame(rect);
                    int visibleHeight = rect.bottom - rect.top;
                    if (visibleHeight != KeyboardLayoutWatcher.this.lastVisibleHeight) {
                        View rootView = KeyboardLayoutWatcher.this.contentView.getRootView();
                        int height = rootView.getHeight();
                        int hiddenHeight = height - visibleHeight;
                        // More than a quarter hidden: treat it as an open keyboard
                        if (hiddenHeight > height / 4) {
                            // For example, with a root height of 2000 and a visible height of
                            // 1200, 800 is hidden, which exceeds 500. The height becomes 1200 plus
                            // extraHeight. With 1900 visible, only 100 is hidden, so the height
                            // resets to 2000.
                            KeyboardLayoutWatcher.this.layoutParams.height = (height - hiddenHeight) + KeyboardLayoutWatcher.extraHeight;
                        } else {
                            KeyboardLayoutWatcher.this.layoutParams.height = height;
                        }
                        if (KeyboardLayoutWatcher.listener != null) {
                            KeyboardLayoutWatcher.listener.onLayoutSizeChange();
                        }
                        KeyboardLayoutWatcher.this.contentView.requestLayout();
                        // Stored last, so the next pass runs only if the visible height changes
                        // again.
                        KeyboardLayoutWatcher.this.lastVisibleHeight = visibleHeight;
                    }
                }
            });
            // This is assigned after registering, but the callback uses it only on a later layout
            // pass.
            this.layoutParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
