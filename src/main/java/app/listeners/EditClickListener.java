/*
 * Opens the edit screen and passes the shared current page index under key_position. The countdown
 * itself is not passed, so the index is what the edit screen receives.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.dream.era.countdown.ui.CountdownDetailActivity;
import com.dream.era.countdown.ui.EditActivity;

/**
 * Opens the edit screen on the countdown of the current page.
 */
public class EditClickListener implements View.OnClickListener {

    public final CountdownDetailActivity activity;

    public EditClickListener(CountdownDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, EditActivity.class);
        // The value passed is whatever currentIndex holds at tap time; it is passed with no bounds
        // check.
        intent.putExtra("key_position", CountdownDetailActivity.currentIndex);
        activity.startActivity(intent);
    }
}
