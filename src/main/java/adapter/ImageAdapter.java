/*
 * Shows backgrounds in a grid of cells one third of the screen wide, in 9:16 portrait. Marks the
 * cell whose content equals the current selection. A tap on a cell makes its bean the selection
 * and reports it. A tap on its preview label only asks the listener for a preview.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.model.ImageBean;

import java.util.List;

import app.helper.UIUtils;
import listener.ItemListener;

/**
 * Grid of backgrounds with the selected one marked: tapping a cell selects it, its preview label
 * asks for a preview.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

    public Context context;
    /**
     * May be null, and then no cell is marked; a tap on a cell replaces it.
     */
    public ImageBean selected;
    public List<ImageBean> images;
    /**
     * Optional: when null, taps still change the selection but nothing is reported.
     */
    public ItemListener itemListener;

    public ImageAdapter(Context context, ImageBean selected, List<ImageBean> images) {
        this.context = context;
        this.selected = selected;
        this.images = images;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_select_bg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        final ImageBean bean = images.get(position);
        // For example, a width of 1080 px gives 360 px cells, and 360 * 16 / 9 gives a height of
        // 640 px; the integer division drops any fraction.
        int width = UIUtils.getScreenWidth(context, true) / 3;
        bean.applyImage(holder.image, width, width * 16 / 9);
        // Beans carry no id before they are saved, so the selection is matched by its content.
        holder.mark.setVisibility(selected != null && selected.getType() == bean.getType() && selected.getKey() == bean.getKey()
                && selected.getBgResId() == bean.getBgResId() && TextUtils.equals(selected.getColorStr(), bean.getColorStr())
                && TextUtils.equals(selected.getLocalPath(), bean.getLocalPath()) ? View.VISIBLE : View.GONE);
        // The new selection is only used for the mark when rows are bound again. The listener gets
        // the position at tap time, which is -1 for a row being removed, plus the bean's viewType
        // and the bean.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = bean;
                if (itemListener != null) {
                    itemListener.onItemSelect(holder.getAdapterPosition(), bean.viewType(), bean);
                }
            }
        });
        // Independent of the cell tap: previewing does not change the selection.
        holder.preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cells.
        return images == null ? 0 : images.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView mark;
        public TextView preview;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            mark = itemView.findViewById(R.id.iv_selected);
            preview = itemView.findViewById(R.id.tv_preview);
        }
    }
}
