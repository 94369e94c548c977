package app.listeners;

import android.content.Intent;

import com.dream.era.countdown.MainActivity;
import com.dream.era.countdown.ui.EditActivity;

import app.countdown.CountDownDataHelper;
import callback.ActionCallback;

/**
 * The answer to "确认删除?": confirming removes the edited countdown and goes back to the main
 * screen; cancelling leaves everything as it is.
 */
public class DeleteCountdownAction implements ActionCallback {

    public final EditActivity activity;

    public DeleteCountdownAction(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // Deleted before leaving, so the main screen never shows it.
        CountDownDataHelper.Holder.INSTANCE.delete(activity.countDownInfo);
        // The main screen is started afresh. No intent flags are set, so the screens below stay on
        // the stack.
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    @Override
    public void onCancel() {
    }
}
