/*
 * Binds independent option lists to the columns of a picker widget: column i shows list i. Each
 * column's selected index is stored in the widget's selected array, and values are matched to
 * items through PickerOption.getValue. setView must come first, since every method casts the
 * stored view to PickerWidget. setDataSets must come before selectByValues, getSelected or
 * refresh.
 */
package app.picker;

import java.util.List;

import adapter.PickerAdapter;
import option.PickerOption;
import optionpicker.OptionPicker;
import optionpicker.PickerWidget;

import org.jaaksi.pickerview.dataset.OptionDataSet;

/**
 * 该类与PickerView绑定，处理数据及数据和PickerView的交互
 */
public class PickerDataBinder implements PickerBinder {
    public OptionPicker.WidgetCallback pickerView;
    public List<? extends OptionDataSet>[] dataSets;

    @Override
    public void setView(OptionPicker.WidgetCallback view) {
        this.pickerView = view;
    }

    /**
     * Needs at least as many lists as the picker has columns; each column gets a new adapter.
     */
    @Override
    public void setDataSets(List<? extends OptionDataSet>[] dataSets) {
        this.dataSets = dataSets;
        //遍历PickerView，设置数据
        for (int i = 0; i < ((PickerWidget) pickerView).picker.count; i++) {
            ((PickerWidget) pickerView).picker.pickers.get(i).setAdapter(new PickerAdapter<>(this.dataSets[i]));
        }
    }

    @Override
    public void selectByValues(String... values) {
        for (int i = 0; i < ((PickerWidget) pickerView).picker.count; i++) {
            // With no data sets every column is marked -1, as is a column whose list is empty,
            // which later skips scrolling and stops getSelected.
            if (dataSets == null || dataSets.length == 0 || dataSets[i].isEmpty()) {
                ((PickerWidget) pickerView).picker.selected[i] = -1;
            } else {
                if (values.length > i && values[i] != null) {
                    List<? extends OptionDataSet> options = dataSets[i];
                    // The loop runs one past the end as a not-found marker: with options a, b, c
                    // and value d, j reaches 3 and the column falls back to 0. Items must be
                    // PickerOption for the cast.
                    for (int j = 0; j <= options.size(); j++) {
                        if (j == options.size()) {
                            ((PickerWidget) pickerView).picker.selected[i] = 0;
                            break;
                        }
                        if (values[i].equals(((PickerOption) options.get(j)).getValue())) {
                            ((PickerWidget) pickerView).picker.selected[i] = j;
                            break;
                        }
                    }
                } else {
                    ((PickerWidget) pickerView).picker.selected[i] = 0;
                }
            }
            if (((PickerWidget) pickerView).picker.selected[i] != -1) {
                ((PickerWidget) pickerView).picker.pickers.get(i).setCurrentItem(((PickerWidget) pickerView).picker.selected[i], false);
            }
        }
    }

    @Override
    public PickerOption[] getSelected() {
        // Entries after the first column marked -1 stay null, because the loop stops there.
        PickerOption[] selected = new PickerOption[((PickerWidget) pickerView).picker.count];
        for (int i = 0; i < ((PickerWidget) pickerView).picker.count; i++) {
            if (((PickerWidget) pickerView).picker.selected[i] != -1) {
                selected[i] = (PickerOption) dataSets[i].get(((PickerWidget) pickerView).picker.selected[i]);
            } else break;
        }
        return selected;
    }

    @Override
    public void refresh() {
        // Only scrolls each wheel back to its stored index; adapters and indices stay as they are.
        for (int i = 0; i < ((PickerWidget) pickerView).picker.count; i++) {
            ((PickerWidget) pickerView).picker.pickers.get(i).setCurrentItem(((PickerWidget) pickerView).picker.selected[i], false);
        }
    }
}
