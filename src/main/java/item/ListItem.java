package item;

/**
 * One row of a multi-type list: its view type picks the handler that draws it.
 */
public interface ListItem {

    /**
     * Item kinds drawn by different handlers need distinct values.
     */
    int viewType();
}
