/*
 * Stand-in for the option picker library's picker delegate, written for this project: what an
 * app.picker.PickerBinder is bound to. It gives the binder the OptionPicker behind it, whose
 * count, pickers and selected the binder reads and writes.
 */
package optionpicker;

public class PickerWidget implements OptionPicker.WidgetCallback {
    public final OptionPicker picker;

    public PickerWidget(OptionPicker picker) {
        this.picker = picker;
    }
}
