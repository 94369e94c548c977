/*
 * Stand-in for Umeng's SDK set-up class com.umeng.commonsdk.UMConfigure, written for this project.
 * The Umeng services are not rebuilt: set-up does nothing. Only the members the app calls.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
