/*
 * Stand-in for the option picker library's list adapter, written for this project: the list of
 * options one wheel.PickerView column shows. The binders compare `items` by identity to see whether
 * a column's list has changed.
 */
package adapter;

import java.util.List;

public class PickerAdapter<T> {
    public final List<T> items;

    public PickerAdapter(List<T> items) {
        this.items = items;
    }
}
