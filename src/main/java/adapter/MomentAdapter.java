/*
 * Lists a countdown's moments, each with its title, its content and the time it was added,
 * formatted to the minute. The delete button reports only a position, through an optional
 * listener. The adapter never removes items from the list itself.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.MomentBean;

import java.util.List;

import callback.MomentActionListener;
import util.DateUtils;

/**
 * The moments of one countdown: title, content and the time it was added, with a delete button
 * that reports the position.
 */
public class MomentAdapter extends RecyclerView.Adapter<MomentAdapter.Holder> {

    public final Context context;
    public final List<MomentBean> moments;
    /**
     * May be null, and then delete taps are ignored; it is read at click time.
     */
    public MomentActionListener actionListener;

    public MomentAdapter(Context context, List<MomentBean> moments) {
        this.context = context;
        this.moments = moments;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_moment, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        MomentBean moment = moments.get(position);
        holder.titleText.setText(moment.getTitle());
        holder.contentText.setText(moment.getContent());
        // For example, an added time of 14:05 on a given day is shown as year-month-day followed
        // by 14:05.
        holder.timeText.setText(DateUtils.formatMillis(moment.getAddTimeMs(), "yyyy-MM-dd HH:mm"));
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter holds only the moments; the screen knows their countdown.
                if (actionListener != null) {
                    // The position is taken when the tap happens and is -1 while the row is being
                    // removed.
                    actionListener.onMomentRemoved(null, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return moments == null ? 0 : moments.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView contentText;
        public final TextView timeText;
        public final TextView deleteText;

        public Holder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.moment_title);
            contentText = itemView.findViewById(R.id.moment_content);
            timeText = itemView.findViewById(R.id.moment_time);
            deleteText = itemView.findViewById(R.id.moment_delete);
        }
    }
}
