package widget;

import android.content.SharedPreferences;

import app.helper.PrefsHelper;

/**
 * When the placed widgets were last brought up to date ("key_widget_update_ms"; the providers set
 * it back to 0 once no widget is left), and whether this process has logged its launch.
 */
public class WidgetDataManager {

    /**
     * Held by the static Holder instance, so it starts false in every new process.
     */
    public boolean initialized;

    public static final class Holder {
        public static final WidgetDataManager INSTANCE = new WidgetDataManager();
    }

    public void refresh() {
        SharedPreferences prefs = PrefsHelper.getInstance2().prefs;
        // Nothing is recorded when the preferences are not available.
        if (prefs != null) {
            // apply() writes in the background; the current time marks the widgets as up to date.
            prefs.edit().putLong("key_widget_update_ms", System.currentTimeMillis()).apply();
        }
    }
}
