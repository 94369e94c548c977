/*
 * Handles the confirm tap of AddMomentDialog. It reads and trims both inputs. When at least one is
 * non-blank, it builds a MomentBean, appends it to the countdown held in MomentsActivity's static
 * countDownInfo, logs an analytics event, refreshes the host list and saves the repository. Blank
 * input shows a toast and keeps the dialog open, and every other path ends in dismiss.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dream.era.countdown.model.MomentBean;
import com.dream.era.countdown.ui.MomentsActivity;

import java.util.HashMap;

import click.SafeClickListener;
import util.Analytics;
import util.DateUtils;
import data.DataRepository;
import app.helper.EventLogger;
import app.helper.ToastCompat;
import app.listeners.MomentsActivityDelegate;

public class AddMomentClickListener extends SafeClickListener {

    public final AddMomentDialog dialog;

    public AddMomentClickListener(AddMomentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSafeClick(View v) {
        String title = dialog.titleInput.getText().toString().trim();
        String content = dialog.contentInput.getText().toString().trim();

        // Either field alone is enough; a title of spaces with empty content trims to empty on
        // both sides and takes the toast branch.
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(content)) {
            // With no listener the moment is neither added nor saved, but the dialog still closes
            // below.
            if (dialog.listener != null) {
                MomentBean moment = new MomentBean(title, content);
                // The listener must be a MomentsActivityDelegate, because its host adapter is
                // refreshed after the moment is added.
                MomentsActivityDelegate delegate = (MomentsActivityDelegate) dialog.listener;
                // The moment is added to the shared static countdown before the event parameters
                // are read, so the logged values match the stored state.
                MomentsActivity.countDownInfo.addMoment(moment);
                String countdownName = MomentsActivity.countDownInfo.getTitle();
                String targetDate = DateUtils.formatDate(MomentsActivity.countDownInfo.getTargetDate());
                String momentTitle = moment.getTitle();
                String momentContent = moment.getContent();
                HashMap<String, Object> params = new HashMap<>();
                params.put("cdd_name", countdownName);
                params.put("target_date", targetDate);
                params.put("moment_title", momentTitle);
                params.put("moment_content", momentContent);
                // The same event name and parameter map go to both loggers.
                Analytics.logEvent("xb_add_moment", params);
                EventLogger.logEvent("xb_add_moment", params);
                delegate.host.momentAdapter.notifyDataSetChanged();
                DataRepository repository = DataRepository.Holder.INSTANCE;
                // Saving after the adapter refresh persists the new moment; notifyDataChanged then
                // informs other repository observers.
                repository.saveData();
                repository.notifyDataChanged();
            }
        } else {
            ToastCompat.makeToast(dialog.context, "文本内容不能为空！", Toast.LENGTH_SHORT).show();
            // Returning here skips dismiss so the user can correct the input.
            return;
        }

        dialog.dismiss();
    }
}
