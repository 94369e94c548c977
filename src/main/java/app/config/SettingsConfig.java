/*
 * Reads the remote "settings_config" string and pulls a feedback group number out of it as JSON,
 * falling back to a fixed default. The string is cached in the config field, which loadConfig
 * fills while the single Holder instance is built. getFeedbackQq parses the cached string again on
 * every call.
 */
package app.config;

import android.text.TextUtils;

import com.umeng.cconfig.UMRemoteConfig;

import app.helper.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsConfig {

    public String config = loadConfig();

    public final String loadConfig() {
        // An empty cached value is fetched again on every call, so a config that arrives after
        // construction is still picked up.
        if(TextUtils.isEmpty(config)) {
            config = UMRemoteConfig.getInstance().getConfigValue("settings_config");
        }
        if(TextUtils.isEmpty(config)){
            config = "";
        }
        return config;
    }

    public String getFeedbackQq () {
        String config = loadConfig();
        AppLogger.logInfo("SettingsManager", "getFeedbackQQ() called; config : " +config);
        if(!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                // A missing key yields the same default as malformed JSON, which the catch below
                // handles.
                return jsonObject.optString("feedback_qq_qun", "100200300");
            } catch (JSONException e) {
                AppLogger.logException("SettingsManager", e.getLocalizedMessage(), e);
                return "100200300";
            }
        }
        return "100200300";
    }

    public static final class Holder {public static final SettingsConfig INSTANCE = new SettingsConfig();}

    private SettingsConfig() {

    }
}
