/*
 * Drives one RecyclerView whose rows have several view types. getItemViewType asks each item for
 * its type. The same type picks the handler that supplies the row layout in onCreateViewHolder and
 * binds the row in onBindViewHolder. The handlers also keep any selection state, so the adapter
 * holds no state of its own beyond the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import app.item.WidgetCallback;
import item.ListItem;

/**
 * One list adapter for items of several view types: each item's viewType() picks the handler
 * that inflates and binds its row.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Keyed by view type; every viewType() that an item returns needs an entry here, because
     * creation and binding both look the handler up by that key.
     */
    public Map<Integer, ? extends WidgetCallback> handlers;
    public List<? extends ListItem> items;

    public ItemAdapter(Context context, Map<Integer, ? extends WidgetCallback> handlers, List<? extends ListItem> items) {
        this.context = context;
        this.handlers = handlers;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(handlers.get(viewType).getLayoutId(), parent, false);
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; handlers look
        // up their views on itemView at each bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        // The bind position is passed on, so a handler can compare it with its own selected
        // position.
        handlers.get(item.viewType()).onBindView(holder.itemView, position, item);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
