/*
 * Lists countdowns for picking one, showing each title with its date formatted as lunar or solar.
 * The row whose id equals the id fixed at construction is marked. A tap passes the countdown and
 * its current position to an optional listener that the screen sets after constructing the
 * adapter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.CountDownInfo;

import java.util.List;

import callback.MomentActionListener;
import util.DateUtils;

/**
 * The countdowns to choose one from: title and date, the one with the selected id marked; a tap
 * reports the countdown and its position.
 */
public class CountDownAdapter extends RecyclerView.Adapter<CountDownAdapter.Holder> {

    public final Context context;
    public final List<CountDownInfo> countDowns;
    /**
     * Fixed for the adapter's lifetime: marking another countdown needs a new adapter. A value
     * that matches no id leaves every row unmarked.
     */
    public final long selectedId;
    /**
     * May stay null, and then taps do nothing; it is read at click time, so it can be set after
     * the rows are bound.
     */
    public MomentActionListener momentActionListener;

    public CountDownAdapter(Context context, List<CountDownInfo> countDowns, long selectedId) {
        this.context = context;
        this.countDowns = countDowns;
        this.selectedId = selectedId;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_select_countdown, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // Captured for the click handler, so a tap reports the countdown that was bound to this
        // row.
        final CountDownInfo info = countDowns.get(position);
        holder.titleText.setText(info.getTitle());
        holder.dateText.setText(DateUtils.formatDate(info.getTargetDate(), info.isLunar()));
        // INVISIBLE rather than GONE keeps the mark's space in unmarked rows, so titles stay
        // aligned.
        holder.selectedView.setVisibility(info.getId() == selectedId ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (momentActionListener != null) {
                    // The position is read when the tap happens, not taken from the bind, because
                    // rows can move after binding; it is -1 while the row is being removed.
                    momentActionListener.onItemClick(info, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows, but onBindViewHolder still reads the list, so it only
        // works when the list is non-null.
        return countDowns == null ? 0 : countDowns.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView dateText;
        public final View selectedView;

        public Holder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_countdown_title);
            dateText = itemView.findViewById(R.id.tv_countdown_date);
            selectedView = itemView.findViewById(R.id.iv_countdown_selected);
        }
    }
}
