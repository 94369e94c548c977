package app.listeners;

import android.content.Intent;

import com.dream.era.countdown.MainActivity;
import com.dream.era.countdown.ui.SplashActivity;

/**
 * Opens the main screen with the splash's extras (key_pate_type from the widgets), then closes the splash.
 */
public class SplashLaunchRunnable implements Runnable {

    public final SplashActivity activity;

    public SplashLaunchRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // If the splash was closed before this runs, the main screen is not started.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Intent intent = new Intent(activity, MainActivity.class);
        // Copies every extra, not only key_pate_type.
        intent.putExtras(activity.getIntent());
        activity.startActivity(intent);
        activity.finish();
    }
}
