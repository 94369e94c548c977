/*
 * Stand-in for the option picker library's option type, written for this project: one entry of a
 * picker column. The value identifies it, the label is what the wheel shows, and the children fill
 * the next (linked) column; null or empty when there is none.
 */
package option;

import java.util.List;

import org.jaaksi.pickerview.dataset.OptionDataSet;

public interface PickerOption extends OptionDataSet {
    String getValue();

    CharSequence getLabel();

    List<? extends PickerOption> getChildren();
}
