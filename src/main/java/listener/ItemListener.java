package listener;

import item.ListItem;

/**
 * Taps on a grid cell: select marks the item as chosen, click opens its preview.
 */
public interface ItemListener {

    void onItemClick(ListItem item);

    /**
     * Unlike a click, a selection also reports the cell's position and view type.
     */
    void onItemSelect(int position, int viewType, ListItem item);
}
