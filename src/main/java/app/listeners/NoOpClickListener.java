package app.listeners;

import android.app.Activity;
import android.view.View;

/**
 * Takes the tap so it goes no further, and does nothing with it.
 */
public class NoOpClickListener implements View.OnClickListener {

    public final Activity activity;

    public NoOpClickListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Even an empty listener makes the view clickable and consumes the tap.
     */
    @Override
    public void onClick(View v) {
    }
}
