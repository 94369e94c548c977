package lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

import app.helper.PrefsHelper;
import util.DateUtils;
import widget.WidgetDataManager;
import widget.WidgetRepo;

/**
 * The activity tracker: knows the activity on top (util.ActivityHolder reads it) and refreshes the
 * home-screen widgets once a day has turned since their last refresh. Not the providers'
 * widget.WidgetController.
 */
public class WidgetController {

    /**
     * Class names of the activities alive now.
     */
    public static final Set<String> activityNames = new LinkedHashSet<>();

    /**
     * Set by XBApplication once the callbacks and the idle handler are attached.
     */
    public boolean registered;

    /**
     * Weak, so the tracker never keeps a destroyed activity alive.
     */
    private WeakReference<Activity> topActivity;

    public static class Holder {
        public static final WidgetController INSTANCE = new WidgetController();
    }

    /**
     * The last created or resumed activity that is still alive, or null.
     */
    public Activity getTopActivity() {
        Activity activity = topActivity == null ? null : topActivity.get();
        // An activity that is already gone reads as null.
        return DateUtils.isActivityGone(activity) ? null : activity;
    }

    public void setTopActivity(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    public void clearTopActivity(Activity activity) {
        // Cleared only by the same activity, so a newer top activity set in the meantime stays.
        if (topActivity != null && topActivity.get() == activity) {
            topActivity = null;
        }
    }

    /**
     * The widgets' day counts change at midnight: when the last refresh (key_widget_update_ms,
     * 0 = never) was on an earlier day, mark a refresh and redraw every placed widget.
     */
    public void refreshWidgetsIfDayTurned() {
        PrefsHelper prefsHelper = PrefsHelper.getInstance2();
        // Missing preferences read as 0, which refreshes on every call.
        long lastMs = prefsHelper.prefs == null ? 0 : prefsHelper.prefs.getLong("key_widget_update_ms", 0);
        String today = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd");
        // Compares calendar dates, not 24 hours. A refresh at 23:59 followed by a call at 00:01
        // redraws.
        if (lastMs > 0 && today.equals(DateUtils.formatMillis(lastMs, "yyyy-MM-dd"))) {
            return;
        }
        WidgetDataManager.Holder.INSTANCE.refresh();
        WidgetRepo.Holder.INSTANCE.update();
    }
}
