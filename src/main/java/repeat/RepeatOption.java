package repeat;

import java.util.List;

import items.ListItem;

/**
 * A repeat interval for the repeat picker's first column (0 = no repeat). Its value is the interval;
 * its children are the units offered with it, for the second column.
 */
public class RepeatOption implements ListItem {
    public int interval;
    public String label;
    public List<RepeatUnit> units;

    @Override
    public String getValue() {
        // The interval as text; 0 stands for no repeat.
        return String.valueOf(interval);
    }

    @Override
    public CharSequence getLabel() {
        return label;
    }

    @Override
    public List<RepeatUnit> getChildren() {
        // Returns the list assigned to units as it is; it can be null if none was set.
        return units;
    }
}
