/*
 * Stand-in for Umeng's com.umeng.commonsdk.statistics.common.DeviceConfig, written for this
 * project: the device id is the platform's ANDROID_ID ("" when there is none).
 */
package com.umeng.commonsdk.statistics.common;

import android.content.Context;
import android.provider.Settings;

public class DeviceConfig {

    private DeviceConfig() {
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
