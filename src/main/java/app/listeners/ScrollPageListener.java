/*
 * Listens to the paged list's scrolling. When the scroll comes to rest, asks the snap helper which
 * page settled, stores that page's index in the shared static currentIndex and rewrites the
 * counter. Other listeners read the same currentIndex to know which countdown a button acts on.
 */
package app.listeners;

import android.view.View;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.countdown.ui.CountdownDetailActivity;

/**
 * When a swipe settles, makes the snapped page the current one and updates the "n/total" counter.
 */
public class ScrollPageListener extends RecyclerView.OnScrollListener {

    public final CountdownDetailActivity activity;
    public final PagerSnapHelper snapHelper;

    public ScrollPageListener(CountdownDetailActivity activity, PagerSnapHelper snapHelper) {
        this.activity = activity;
        this.snapHelper = snapHelper;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Intermediate states during a drag or a fling are skipped, so the index changes only once
        // per settled swipe.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        View snapView = snapHelper.findSnapView(activity.layoutManager);
        // Can be null, for example when the list has no pages laid out; the current index is then
        // kept as it was.
        if (snapView == null) {
            return;
        }
        // For example, a snap onto the third page of five sets the index to 2 and shows "3/5".
        CountdownDetailActivity.currentIndex = activity.layoutManager.getPosition(snapView);
        activity.countText.setText((CountdownDetailActivity.currentIndex + 1) + "/" + CountdownDetailActivity.countDownList.size());
    }
}
