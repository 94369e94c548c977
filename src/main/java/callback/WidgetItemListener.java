package callback;

import item.ListItem;

/**
 * Taps on the widget types offered by SelectWidgetTypeDialog.
 */
public interface WidgetItemListener {

    /**
     * onItemUpdate carries the view type and position; onItemClick carries only the item.
     */
    void onItemUpdate(int itemType, int position, ListItem item);

    void onItemClick(ListItem item);
}
