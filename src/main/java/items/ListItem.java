package items;

import option.PickerOption;

/**
 * An entry of an option list built for the option picker (util.Analytics.buildRepeatOptions).
 * Not the adapters' ListItem: this one is the picker's option type.
 */
public interface ListItem extends PickerOption {
}
