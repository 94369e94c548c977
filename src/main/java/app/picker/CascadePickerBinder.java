/*
 * Drives a cascading picker: column 0 shows the top-level options, and each later column shows the
 * children of the item selected in the column before it. The chosen index of each column lives in
 * the widget's selected array, with -1 for a column that has nothing to show. setView must run
 * first, because every method casts the view to PickerWidget. setDataSets then stores the tree and
 * selects index 0 down the chain.
 */
package app.picker;

import java.util.List;

import adapter.PickerAdapter;
import option.PickerOption;
import optionpicker.OptionPicker;
import optionpicker.PickerWidget;
import wheel.PickerView;

import org.jaaksi.pickerview.dataset.OptionDataSet;

/**
 * 该类与PickerView绑定，处理数据及数据和PickerView的交互
 */
public class CascadePickerBinder implements PickerBinder {
    public OptionPicker.WidgetCallback pickerView;
    public List<? extends PickerOption> dataSets;

    @Override
    public void setView(OptionPicker.WidgetCallback view) {
        this.pickerView = view;
    }

    /**
     * 级联下,setDataSets方法只是将数据保存起来
     * 然后在selectByValues进行数据的绑定
     */
    @Override
    public void setDataSets(List<? extends OptionDataSet>... dataSets) {
        // Only the first list is used; it is the root of the option tree.
        this.dataSets = (List<? extends PickerOption>) dataSets[0];
        selectByValues();
    }

    /**
     * 每次选择value的时候，对应的PickView的数据绑定
     */
    @Override
    public void selectByValues(String... strings) {
        // models is the list for the current column; as the loop moves right it is replaced by the
        // chosen item's children.
        List<? extends PickerOption> models = dataSets;
        for (int i = 0; i < ((PickerWidget) pickerView).picker.count; i++) {
            PickerView pickerView = ((PickerWidget) this.pickerView).picker.pickers.get(i);
            PickerAdapter adapter = pickerView.getAdapter();
            // The adapter is compared by reference, so a column keeps its adapter while it still
            // shows the same list instance.
            if (adapter == null || adapter.items != models) {
                pickerView.setAdapter(new PickerAdapter(models));
            }
            if (models == null || models.size() == 0) {
                ((PickerWidget) this.pickerView).picker.selected[i] = -1;
            } else {
                // The first non-null item whose value equals the requested one is chosen; with no
                // value or no match the column falls back to 0.
                if (strings.length > i && strings[i] != null) {
                    for (int j = 0; j <= models.size(); j++) {
                        if (j == models.size()) {
                            ((PickerWidget) this.pickerView).picker.selected[i] = 0;
                            break;
                        }
                        PickerOption item = models.get(j);
                        if (item == null) {
                            continue;
                        }
                        if (strings[i].equals(item.getValue())) {
                            ((PickerWidget) this.pickerView).picker.selected[i] = j;
                            break;
                        }
                    }
                } else {
                    ((PickerWidget) this.pickerView).picker.selected[i] = 0;
                }
            }
            if (((PickerWidget) this.pickerView).picker.selected[i] == -1) {
                // Once one column is empty, every later column is empty too, because a null models
                // list sends them to the -1 branch.
                models = null;
            } else {
                pickerView.setCurrentItem(((PickerWidget) this.pickerView).picker.selected[i], false);
                // Example: with value b and a root list of a, b, index 1 is selected. The next
                // column then shows b's children and, given no value for it, selects 0.
                PickerOption model = models.get(((PickerWidget) this.pickerView).picker.selected[i]);
                if (model != null) {
                    models = model.getChildren();
                }
            }
        }
    }

    @Override
    public PickerOption[] getSelected() {
        int len = ((PickerWidget) pickerView).picker.count;
        PickerOption[] selected = new PickerOption[len];
        List<? extends PickerOption> models = dataSets;
        for (int i = 0; i < ((PickerWidget) pickerView).picker.count; i++) {
            // Walks the same chain as the selection and stops at the first -1, so later entries
            // stay null.
            if (((PickerWidget) pickerView).picker.selected[i] == -1) {
                break;
            } else {
                selected[i] = models.get(((PickerWidget) pickerView).picker.selected[i]);
            }
            models = selected[i].getChildren();
        }
        return selected;
    }

    @Override
    public void refresh() {
        List<? extends PickerOption> models = dataSets;
        // Loops over every wheel in the pickers list and rebuilds an adapter only where the list
        // instance changed.
        for (int i = 0; i < ((PickerWidget) pickerView).picker.pickers.size(); i++) {
            PickerView pickerView = ((PickerWidget) this.pickerView).picker.pickers.get(i);
            PickerAdapter adapter = pickerView.getAdapter();
            if (adapter == null || adapter.items != models) {
                pickerView.setAdapter(new PickerAdapter(models));
            }
            // The stored index is checked before it is applied. If the new list is shorter, or a
            // column that was empty (-1) has items now, it is reset to 0: with 3 children and a
            // stored index of 5, the wheel and the next lookup use 0.
            if (models == null || models.size() == 0) {
                ((PickerWidget) this.pickerView).picker.selected[i] = -1;
            } else if (models.size() <= ((PickerWidget) this.pickerView).picker.selected[i]
                    || ((PickerWidget) this.pickerView).picker.selected[i] < 0) {
                ((PickerWidget) this.pickerView).picker.selected[i] = 0;
            }
            pickerView.setCurrentItem(((PickerWidget) this.pickerView).picker.selected[i], false);
            if (((PickerWidget) this.pickerView).picker.selected[i] == -1) {
                models = null;
            } else {
                PickerOption model = models.get(((PickerWidget) this.pickerView).picker.selected[i]);
                if (model != null) {
                    models = model.getChildren();
                }
            }
        }
    }
}
