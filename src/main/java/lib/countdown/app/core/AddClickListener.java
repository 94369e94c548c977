/*
 * Starts AddActivity from the main screen when the view this listener is set on is tapped.
 */
package lib.countdown.app.core;

import android.content.Intent;
import android.view.View;

import com.dream.era.countdown.MainActivity;
import com.dream.era.countdown.ui.AddActivity;

/**
 * The main screen's add button: opens the add-countdown screen.
 */
public class AddClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public AddClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, AddActivity.class));
    }
}
