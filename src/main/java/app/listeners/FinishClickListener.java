/*
 * Finishes the given activity on any tap on the view it is attached to.
 */
package app.listeners;

import android.app.Activity;
import android.view.View;

/**
 * Closes the screen it was given.
 */
public class FinishClickListener implements View.OnClickListener {

    public final Activity activity;

    public FinishClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Does not end the app's other screens, only the activity given to the constructor.
        activity.finish();
    }
}
