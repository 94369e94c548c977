package app.picker;

import java.util.List;

import option.PickerOption;
import optionpicker.OptionPicker;

import org.jaaksi.pickerview.dataset.OptionDataSet;

/**
 * PickerView与Adapter之间的绑定
 */
public interface PickerBinder {
    /**
     * 设置关联的PickerView
     */
    void setView(OptionPicker.WidgetCallback view);

    /**
     * 设置dataSets并与PickView绑定
     */
    void setDataSets(List<? extends OptionDataSet>... dataSets);

    /**
     * 根据选择的Values进行选中item
     */
    void selectByValues(String... values);

    /**
     * 获取选择的结果
     */
    PickerOption[] getSelected();

    /**
     * 刷新PickView的显示
     */
    void refresh();
}
