/*
 * Splash screen that logs a launch event the first time it runs while the shared WidgetDataManager
 * is unflagged, then either schedules the app launch step or asks for privacy consent first. The
 * activity is registered on the default EventBus from initViews to onDestroy. While registered, a
 * PrivacyEvent posts the same delayed SplashLaunchRunnable as the already-agreed path. Cancelling
 * the dialog finishes the splash without launching.
 */
package com.dream.era.countdown.ui;

import android.os.Handler;
import android.os.Looper;

import com.dream.era.countdown.R;
import com.dream.era.countdown.event.PrivacyEvent;

import callback.ActionCallback;

import util.Analytics;

import app.dialog.PrivacyDialog;

import app.helper.AppLogger;

import app.helper.EventLogger;

import app.helper.StatusBarUtils;

import base.BaseActivity;

import app.listeners.SplashLaunchRunnable;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import widget.WidgetDataManager;

public class SplashActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {
        StatusBarUtils.makeStatusBarTransparent(this);

        WidgetDataManager manager = WidgetDataManager.Holder.INSTANCE;
        // The flag lives on the shared WidgetDataManager instance and is set before logging, so
        // the launch event is sent only once while that instance exists.
        if (!manager.initialized) {
            manager.initialized = true;
            // 记录应用第一次启动事件
            HashMap<String, Object> map = new HashMap<>();
            // The same empty map goes to both loggers, so the event carries no parameters.
            Analytics.logEvent("app_launcher", map);
            EventLogger.logEvent("app_launcher", map);
        }

        // Paired with the unregister call in onDestroy on the same object; add or remove both
        // together.
        EventBus.getDefault().register(this);

        if (Analytics.isPrivacyAgreed()) {
            AppLogger.debug("SplashActivity", "initData() 隐私弹窗已经同意，执行doInitData()");
            // The launch step runs 500 ms later on the main looper, and the runnable holds a
            // reference to this activity.
            new Handler(Looper.getMainLooper()).postDelayed(new SplashLaunchRunnable(SplashActivity.this), 500);
        } else {
            // onConfirm does nothing here; after agreement the launch runs from onPrivacyEvent.
            PrivacyDialog dialog = new PrivacyDialog(SplashActivity.this, new ActionCallback() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onCancel() {
                    // Declining closes the splash, so nothing is launched.
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * MAIN mode delivers the event on the main thread whichever thread posts it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrivacyEvent(PrivacyEvent event) {
        AppLogger.debug("SplashActivity", "onPrivacyEvent() called;");
        new Handler(Looper.getMainLooper()).postDelayed(new SplashLaunchRunnable(SplashActivity.this), 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
