/*
 * Stand-in for the option picker library's OptionPicker, written for this project: `count` linked
 * wheel columns (wheel.PickerView on android.widget.NumberPicker) in a popup.PickerDialog. The data
 * and the selection are handled by app.picker.CascadePickerBinder (field wheelOptions): each column
 * lists the children of the option selected in the column before it. Confirm reports the selected
 * positions and options to the listener; cancel puts back the selection the dialog opened with.
 */
package optionpicker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

import app.picker.CascadePickerBinder;
import app.picker.PickerBinder;
import option.PickerOption;
import popup.PickerDialog;
import wheel.PickerView;

public class OptionPicker {

    /** The view side a PickerBinder is bound to (a PickerWidget). */
    public interface WidgetCallback {
    }

    public interface OptionPickerListener {
        void onOptionSelect(OptionPicker picker, int[] selectedPositions, PickerOption[] selectedOptions);
    }

    public static class OptionPickerBuilder {
        private final Context context;
        private final int count;
        private final OptionPickerListener listener;

        public OptionPickerBuilder(Context context, int count, OptionPickerListener listener) {
            this.context = context;
            this.count = count;
            this.listener = listener;
        }

        public OptionPicker build() {
            return new OptionPicker(context, count, listener);
        }
    }

    public final int count;
    public final List<PickerView> pickers = new ArrayList<>();
    /** Selected position per column; -1 for an empty column. */
    public final int[] selected;
    public final PickerBinder wheelOptions = new CascadePickerBinder();
    public final PickerDialog pickerView;
    private int[] shownWith;

    OptionPicker(Context context, int count, OptionPickerListener listener) {
        this.count = count;
        this.selected = new int[count];
        for (int i = 0; i < count; i++) {
            final int column = i;
            PickerView wheel = new PickerView(context);
            // Only a user's scroll calls this (NumberPicker.setValue does not), so refresh() cannot loop.
            wheel.setOnValueChangedListener((p, oldVal, newVal) -> {
                selected[column] = newVal;
                for (int j = column + 1; j < count; j++) {
                    selected[j] = 0;
                }
                wheelOptions.refresh();
            });
            pickers.add(wheel);
        }
        wheelOptions.setView(new PickerWidget(this));
        pickerView = new PickerDialog(context, pickers, () -> {
            if (listener != null) {
                listener.onOptionSelect(this, selected.clone(), wheelOptions.getSelected());
            }
        }, () -> {
            if (shownWith != null) {
                System.arraycopy(shownWith, 0, selected, 0, count);
                wheelOptions.refresh();
            }
        });
        pickerView.setOnShowListener(d -> shownWith = selected.clone());
    }

    /** One list of options for the first column; the later columns come from their children. */
    @SuppressWarnings("unchecked")
    public void setOptions(List<? extends OptionDataSet> options) {
        wheelOptions.setDataSets(options);
    }
}
