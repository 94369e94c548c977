/*
 * Stand-in for Umeng's com.umeng.cconfig.RemoteConfigSettings (remote config options), written for
 * this project. Only the members the app calls: the Builder with setAutoUpdateModeEnabled and build.
 */
package com.umeng.cconfig;

public class RemoteConfigSettings {

    private final boolean autoUpdateModeEnabled;

    private RemoteConfigSettings(Builder builder) {
        this.autoUpdateModeEnabled = builder.autoUpdateModeEnabled;
    }

    public static class Builder {
        private boolean autoUpdateModeEnabled;

        public Builder setAutoUpdateModeEnabled(boolean enabled) {
            this.autoUpdateModeEnabled = enabled;
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings(this);
        }
    }
}
