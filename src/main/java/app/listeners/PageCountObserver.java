package app.listeners;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.countdown.ui.CountdownDetailActivity;

/**
 * When the list changes, keeps the current page inside it and the "n/total" counter true.
 */
public class PageCountObserver extends RecyclerView.AdapterDataObserver {

    public final CountdownDetailActivity activity;

    public PageCountObserver(CountdownDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged() {
        int size = CountdownDetailActivity.countDownList.size();
        if (CountdownDetailActivity.currentIndex >= size) {
            // For example, deleting on page 5 of 5 leaves 4 items, moving the index from 4 to 3
            // and showing 4/4. Only full-change notifications reach here.
            CountdownDetailActivity.currentIndex = Math.max(0, size - 1);
        }
        activity.countText.setText((CountdownDetailActivity.currentIndex + 1) + "/" + size);
    }
}
