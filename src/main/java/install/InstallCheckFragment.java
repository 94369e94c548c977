/*
 * A headless fragment that detects when the user comes back after being asked to pin a widget
 * without a new widget having been placed. It records the provider's widget count when it is
 * created. On the first resume that follows a pause, it compares the count again, reports
 * CANNOT_INSTALL if the count has not grown, and removes itself.
 */
package install;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dream.era.countdown.cdd.WidgetInstallCallback;

/**
 * Headless: notices the user coming back from the launcher's pin dialog without a new widget of
 * the provider, reports it as CANNOT_INSTALL and removes itself.
 */
public class InstallCheckFragment extends Fragment {
    public WidgetInstallCallback listener;
    public Class<? extends AppWidgetProvider> providerClass;

    /**
     * The baseline count taken in onCreate, so providerClass must be set before the fragment is
     * added.
     */
    private int widgetCount;
    private boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        widgetCount = countWidgets();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after the fragment is attached is skipped; only a resume that follows a
        // pause counts as a return.
        if (!paused) {
            return;
        }
        // For example, 2 widgets before and still 2 gives a failure, while 3 gives no call at all,
        // since no success is reported here.
        if (countWidgets() <= widgetCount && listener != null) {
            listener.onFailure(WidgetInstallCallback.InstallResult.CANNOT_INSTALL);
        }
        FragmentManager manager = getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private int countWidgets() {
        if (getContext() == null || providerClass == null) {
            // Without a context or a provider, the count is 0.
            return 0;
        }
        return AppWidgetManager.getInstance(getContext()).getAppWidgetIds(new ComponentName(getContext(), providerClass)).length;
    }
}
