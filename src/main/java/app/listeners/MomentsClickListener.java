/*
 * Opens the moments screen for the countdown at the shared current page index, with a slide-in
 * from the bottom. The countdown is handed over through a static field of MomentsActivity, not
 * through the intent. Nothing happens when the index is outside the list.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.dream.era.countdown.R;
import com.dream.era.countdown.ui.CountdownDetailActivity;
import com.dream.era.countdown.ui.MomentsActivity;

/**
 * Opens the moments of the countdown of the current page, sliding in from the bottom.
 */
public class MomentsClickListener implements View.OnClickListener {

    public final CountdownDetailActivity activity;

    public MomentsClickListener(CountdownDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CountdownDetailActivity.currentIndex < CountdownDetailActivity.countDownList.size()) {
            // Set before startActivity, so the field already holds this countdown when the new
            // screen starts.
            MomentsActivity.countDownInfo = CountdownDetailActivity.countDownList.get(CountdownDetailActivity.currentIndex);
            activity.startActivity(new Intent(activity, MomentsActivity.class));
            // Called right after startActivity, so the bottom-in animation applies to this
            // transition.
            activity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_out_ease_in);
        }
    }
}
