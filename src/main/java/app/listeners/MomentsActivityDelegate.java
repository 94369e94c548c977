package app.listeners;

import com.dream.era.countdown.ui.MomentsActivity;

import app.dialog.AddMomentDialog;

/**
 * Ties an AddMomentDialog to the moments screen that opened it.
 */
public class MomentsActivityDelegate implements AddMomentDialog.AddMomentListener {

    public final MomentsActivity host;

    /**
     * Overrides nothing, so the listener interface's own defaults apply.
     */
    public MomentsActivityDelegate(MomentsActivity host) {
        this.host = host;
    }
}
