/*
 * Holds the remote "vip_config" string, fetched while the single Holder instance is built and
 * fetched again whenever the cached value is empty; an empty result is stored as "".
 */
package app.config;

import android.text.TextUtils;

import com.umeng.cconfig.UMRemoteConfig;

public class VipConfig {
    public String config = loadConfig();

    public final String loadConfig() {
        if(TextUtils.isEmpty(config)) {
            config = UMRemoteConfig.getInstance().getConfigValue("vip_config");
        }
        if(TextUtils.isEmpty(config)){
            config = "";
        }
        return config;
    }

    public static final class Holder {public static final VipConfig INSTANCE = new VipConfig();}

    private VipConfig() {

    }
}
