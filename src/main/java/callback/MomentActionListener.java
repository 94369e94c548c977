package callback;

import com.dream.era.countdown.model.CountDownInfo;

/**
 * Reports an action on one countdown of a list with its position: a tap on a row, or a moment
 * removed from it. A screen overrides the one it listens for.
 */
public interface MomentActionListener {

    /**
     * Both are no-ops by default, so an action nobody overrides is dropped.
     */
    default void onItemClick(CountDownInfo countDownInfo, int position) {
    }

    default void onMomentRemoved(CountDownInfo countDownInfo, int position) {
    }
}
