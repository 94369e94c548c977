/*
 * Gives access to a named SharedPreferences file through cached instances, one per file name in
 * the static map. getInstance2 creates the "scr_config.prefs" instance on first use. It checks the
 * map once without the lock and again inside the lock before creating. Reads and writes pick the
 * typed SharedPreferences call from the runtime class of the default or value passed in. When no
 * application context exists, prefs stays null, and every accessor falls back without touching
 * storage.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dream.era.countdown.app.XBApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper for accessing shared preferences.
 */
public class PrefsHelper {

    /**
     * Null when the application context was null at construction. Every accessor checks it first.
     */
    public SharedPreferences prefs;

    public static final Map<String, PrefsHelper> instances = new HashMap();

    public PrefsHelper(String prefsName) {
        Context context = XBApplication.instance.getApplicationContext();
        if (context != null) {
            this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    public static PrefsHelper getInstance2() {
        PrefsHelper helper = instances.get("scr_config.prefs");
        if (helper == null) {
            synchronized (PrefsHelper.class) {
                AppLogger.debug("SharePrefHelper", "getInstance() sp第一次初始化，下面会去写入map");
                helper = instances.get("scr_config.prefs");
                if (helper == null) {
                    helper = new PrefsHelper("scr_config.prefs");
                    instances.put("scr_config.prefs", helper);
                }
            }
        }
        return helper;
    }

    public static PrefsHelper getInstance() { return getInstance2(); }

    /**
     * Reads by the type of def (Integer, Long, Boolean, Float, String); def when prefs is missing.
     */
    public Object getParam(String key, Object def) {
        // A key stored as one type and read with a default of another makes SharedPreferences
        // throw ClassCastException. A null default or an unlisted type reads a String, so passing
        // 5 reads an int, while passing null reads a String.
        if (this.prefs == null) return def;
        if (def instanceof Integer) return this.prefs.getInt(key, (Integer) def);
        if (def instanceof Long) return this.prefs.getLong(key, (Long) def);
        if (def instanceof Boolean) return this.prefs.getBoolean(key, (Boolean) def);
        if (def instanceof Float) return this.prefs.getFloat(key, (Float) def);
        return this.prefs.getString(key, def == null ? null : String.valueOf(def));
    }

    /**
     * Writes by the type of value, as getParam reads it.
     */
    public void putParam(String key, Object value) {
        if (this.prefs == null) return;
        SharedPreferences.Editor editor = this.prefs.edit();
        if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : String.valueOf(value));
        // apply() updates the in-memory values at once and writes to disk asynchronously, with no
        // result reported.
        editor.apply();
    }

    public boolean getBoolean(String key, Boolean def) {
        if (this.prefs != null) {
            return this.prefs.getBoolean(key, def);
        }
        // Without prefs this returns false, not def.
        return false;
    }
}
