package data;

import com.dream.era.countdown.event.UpdateInfoEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Entry point for the screens that change countdown data outside CountDownDataHelper.
 */
public class DataRepository {

    public static final class Holder {
        public static final DataRepository INSTANCE = new DataRepository();
    }

    /**
     * Nothing is pending here: each model writes its own row when it is changed (addMoment saves
     * the moment and its countdown).
     */
    public void saveData() {
    }

    /**
     * Lets the screens that show countdowns refresh.
     */
    public void notifyDataChanged() {
        // Posted on the default bus. Only screens registered for UpdateInfoEvent at that moment
        // refresh.
        EventBus.getDefault().post(new UpdateInfoEvent());
    }
}
