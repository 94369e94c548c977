/*
 * Keeps WidgetController informed of activity lifecycle events. Create and resume make an activity
 * the top one, and destroy removes it. Every resume also asks the controller whether the day has
 * turned and the widgets need redrawing.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the tracker's top activity and activity names current, and checks the daily widget
 * refresh whenever an activity comes to the front.
 */
public class WidgetLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final WidgetController controller;

    public WidgetLifecycleCallbacks(WidgetController controller) {
        this.controller = controller;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Names are stored by class, so two live instances of one activity share one entry, and
        // destroying either instance removes it.
        WidgetController.activityNames.add(activity.getClass().getName());
        controller.setTopActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        controller.setTopActivity(activity);
        // This runs on every resume, but the check returns early while the last refresh is still
        // on the current day.
        controller.refreshWidgetsIfDayTurned();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        WidgetController.activityNames.remove(activity.getClass().getName());
        // The top activity is cleared only when it is the activity being destroyed.
        controller.clearTopActivity(activity);
    }
}
