package app.item;

import android.view.View;

import item.ListItem;

/**
 * Draws the items of one view type in app.adapter.ItemAdapter: the row layout, binding an item to
 * it, and the selection plus the listener that the row's taps are reported to (each screen hands
 * in its own listener type).
 */
public abstract class WidgetCallback {

    /**
     * Position of the selected item, -1 for none.
     */
    public int selectedPosition = -1;

    /**
     * Each screen passes its own listener type here, so handlers must check the type before
     * casting.
     */
    public Object listener;

    /**
     * Sets the selected position (-1 for none) and the listener; the screen then redraws the list.
     */
    public void updateSelection(int selectedPosition, Object listener) {
        // ItemAdapter keeps one handler per view type, so this applies to every row of that type.
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    public abstract int getLayoutId();

    public abstract void onBindView(View itemView, int position, ListItem item);
}
