package matter;

import com.dream.era.countdown.model.MatterInfo;

import item.ListItem;

/**
 * One to-do row of the list (view type 10), wrapping its stored MatterInfo.
 */
public class MatterData implements ListItem {

    public MatterInfo matterInfo;

    public MatterData(MatterInfo matterInfo) {
        this.matterInfo = matterInfo;
    }

    @Override
    public int viewType() {
        // The same for every to-do row; the list picks the row style by this number.
        return 10;
    }
}
