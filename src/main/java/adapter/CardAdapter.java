package adapter;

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

import util.DateUtils;

/**
 * The detail pages: one full-page card per countdown with its background, title, days and date.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.Holder> {

    public final Context context;
    public final List<CountDownInfo> countDowns;

    public CardAdapter(Context context, List<CountDownInfo> countDowns) {
        this.context = context;
        this.countDowns = countDowns;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CountDownInfo info = countDowns.get(position);
        DateUtils.bindCountDown2(holder.titleText, holder.daysText, holder.dateText, info);
        if (info.getImageBean() != null) {
            info.getImageBean().applyImage(holder.bgImage);
        }
    }

    @Override
    public int getItemCount() {
        return countDowns == null ? 0 : countDowns.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView bgImage;
        public final TextView titleText;
        public final TextView daysText;
        public final TextView dateText;

        public Holder(View itemView) {
            super(itemView);
            bgImage = itemView.findViewById(R.id.card_bg);
            titleText = itemView.findViewById(R.id.card_title);
            daysText = itemView.findViewById(R.id.card_days);
            dateText = itemView.findViewById(R.id.card_date);
        }
    }
}
