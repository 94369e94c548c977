package app.select;

/**
 * Taps on an item of a selectable list: its view type, position and the item.
 */
public interface ItemSelectListener<T> {

    void onItemSelect(int itemType, int position, T item);

    /**
     * Carries only the item, without its type or position.
     */
    void onItemClick(T item);
}
