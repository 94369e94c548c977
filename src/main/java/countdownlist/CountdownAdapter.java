/*
 * Feeds a RecyclerView with one row per CountDownInfo of the list it is given, inflating
 * item_countdown. Binding hands the title, days and date fields to DateUtils.bindCountDown and
 * lets the info's image bean draw the background. A row tap calls the optional
 * MomentActionListener with that row's info and its current adapter position.
 */
package countdownlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.CountDownInfo;

import java.util.List;

import callback.MomentActionListener;
import util.DateUtils;

/**
 * The countdown list: one row per countdown with its background, title, days and date. A tap is
 * reported with the countdown and its position.
 */
public class CountdownAdapter extends RecyclerView.Adapter<CountdownAdapter.Holder> {

    public final Context context;
    public final List<CountDownInfo> countDowns;
    /**
     * Optional: when it is null, row taps are ignored.
     */
    public MomentActionListener onItemClickListener;

    public CountdownAdapter(Context context, List<CountDownInfo> countDowns) {
        this.context = context;
        this.countDowns = countDowns;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_countdown, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The info is captured at bind time, while the position is read again at tap time, because
        // the bound position can go stale after the list changes.
        final CountDownInfo info = countDowns.get(position);
        DateUtils.bindCountDown(holder.titleText, holder.daysText, holder.dateText, info);
        // With no image bean, the background view is not touched and keeps whatever it last
        // showed.
        if (info.getImageBean() != null) {
            info.getImageBean().applyImage(holder.bgImage);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition returns NO_POSITION (-1) when the row has been removed
                    // but is still on screen.
                    onItemClickListener.onItemClick(info, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return countDowns == null ? 0 : countDowns.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView bgImage;
        public final TextView titleText;
        public final TextView daysText;
        public final TextView dateText;

        /**
         * Looks each child view up once per holder, so later binds reuse the references.
         */
        public Holder(View itemView) {
            super(itemView);
            bgImage = itemView.findViewById(R.id.item_bg);
            titleText = itemView.findViewById(R.id.item_title);
            daysText = itemView.findViewById(R.id.item_days);
            dateText = itemView.findViewById(R.id.item_date);
        }
    }
}
