package repeat;

import java.util.List;

import items.ListItem;

/**
 * A repeat unit for the repeat picker's second column. Its value is the id (1..4); its label
 * (天/周/月/年) is the text CountDownInfo compares.
 */
public class RepeatUnit implements ListItem {
    private final int id;
    private final String name;

    public RepeatUnit(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getValue() {
        // The id as text, 1..4.
        return String.valueOf(id);
    }

    @Override
    public CharSequence getLabel() {
        return name;
    }

    @Override
    public List<ListItem> getChildren() {
        // Units form the last column, so they have no children.
        return null;
    }
}
