/*
 * Opens the save and share screen and passes the shared current page index under key_position.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.dream.era.countdown.ui.CountdownDetailActivity;
import com.dream.era.countdown.ui.SaveActivity;

/**
 * Opens the save and share screen on the countdown of the current page.
 */
public class SaveClickListener implements View.OnClickListener {

    public final CountdownDetailActivity activity;

    public SaveClickListener(CountdownDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SaveActivity.class);
        // The index is passed as it stands at tap time; nothing here checks it against the list.
        intent.putExtra("key_position", CountdownDetailActivity.currentIndex);
        activity.startActivity(intent);
    }
}
