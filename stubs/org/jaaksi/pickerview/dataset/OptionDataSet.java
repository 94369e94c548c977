/*
 * Stand-in for the option picker library's data-set type (org.jaaksi.pickerview.dataset.OptionDataSet),
 * written for this project: the element type that app.picker.PickerBinder.setDataSets accepts. The
 * binders read every entry through option.PickerOption, which extends this.
 */
package org.jaaksi.pickerview.dataset;

public interface OptionDataSet {
}
