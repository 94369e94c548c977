/*
 * Stand-in for the option picker library's wheel column, written for this project: an
 * android.widget.NumberPicker that shows the labels of its adapter's options; the value is the
 * position in the list. Selection changes reach the owner through setOnValueChangedListener.
 */
package wheel;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

import adapter.PickerAdapter;
import option.PickerOption;

public class PickerView extends NumberPicker {
    private PickerAdapter<?> adapter;

    public PickerView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS); // scroll only, no keyboard entry
    }

    public PickerAdapter<?> getAdapter() {
        return adapter;
    }

    /** Shows the adapter's labels; a null or empty list leaves one blank, disabled row. */
    public void setAdapter(PickerAdapter<?> adapter) {
        this.adapter = adapter;
        List<?> items = adapter == null || adapter.items == null ? Collections.emptyList() : adapter.items;
        String[] labels = new String[Math.max(1, items.size())];
        labels[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            labels[i] = item instanceof PickerOption ? String.valueOf(((PickerOption) item).getLabel())
                    : item == null ? "" : item.toString();
        }
        setDisplayedValues(null); // the old labels may be fewer than the new range
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setWrapSelectorWheel(false);
        setEnabled(!items.isEmpty());
    }

    /** Selects a position at once (the smooth flag is not animated); one out of range selects 0. */
    public void setCurrentItem(int position, boolean smooth) {
        setValue(position >= 0 && position <= getMaxValue() ? position : 0);
    }
}
