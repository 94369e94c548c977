package click;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets only the first of two quick taps through.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    /**
     * Each listener instance keeps its own time; separate views do not block one another.
     */
    private static final long MIN_INTERVAL_MS = 500;

    private long lastClickTime;

    public abstract void onSafeClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // A time of 0 means no click yet, so the first tap always passes. elapsedRealtime does not
        // jump when the wall clock is changed.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSafeClick(view);
    }
}
