/*
 * Stand-in for Umeng's analytics entry point com.umeng.analytics.MobclickAgent, written for this
 * project. The analytics service is not rebuilt: these calls do nothing. Only the members the app
 * calls.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    private MobclickAgent() {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
