/*
 * Reuses the countdown list adapter's binding and only changes the row layout, so each countdown
 * is drawn on a full-page card; the holder type and the data list come from CountdownAdapter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.CountDownInfo;

import java.util.List;

import countdownlist.CountdownAdapter;

/**
 * The detail pages: the countdown list's binding on a full-page card per countdown.
 */
public class CardAdapter extends CountdownAdapter {

    public CardAdapter(Context context, List<CountDownInfo> countDowns) {
        super(context, countDowns);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_card, parent, false));
    }
}
