/*
 * Starts SettingsActivity from the main screen when the view this listener is set on is tapped.
 */
package lib.countdown.app.core;

import android.content.Intent;
import android.view.View;

import com.dream.era.countdown.MainActivity;
import com.dream.era.countdown.ui.SettingsActivity;

/**
 * The main screen's settings button: opens the settings screen.
 */
public class SettingsClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public SettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
