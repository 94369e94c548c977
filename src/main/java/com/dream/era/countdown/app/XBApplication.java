/*
 * Sets up process-wide services when the app process starts: a separate WebView data directory for
 * secondary processes, the LitePal database, the widget provider registry and lifecycle hooks, the
 * logging level, remote config and analytics. Full analytics setup depends on privacy consent.
 * Without consent, the application subscribes to EventBus, and initUMeng runs only once a
 * PrivacyEvent arrives. onCreate then runs a one-time migration that gives stored 3x3 and 3x1
 * WidgetBean rows a real appWidgetId or deletes them, and records completion in a preference flag.
 */
package com.dream.era.countdown.app;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.cdd.Widget3x1Provider;
import com.dream.era.countdown.cdd.Widget3x3Provider;
import com.dream.era.countdown.cdd.WidgetCard1x1Provider;
import com.dream.era.countdown.cdd.WidgetCard2x2Provider;
import com.dream.era.countdown.event.PrivacyEvent;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.model.ImageBean;
import com.dream.era.countdown.model.WidgetBean;
import com.dream.era.countdown.model.WidgetType;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.commonsdk.UMConfigure;

import org.greenrobot.eventbus.EventBus;
import util.Analytics;
import util.WidgetLogUtils;
import helper.AppConfig;
import app.helper.DeviceInfo;
import app.helper.AppLogger;
import app.helper.PrefsHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

import widget.WidgetRepo;

import lifecycle.WidgetController;
import lifecycle.WidgetIdleHandler;
import lifecycle.WidgetLifecycleCallbacks;

public class XBApplication extends Application {

    /**
     * Assigned at the start of onCreate, so it is null before the Application is created; the
     * migration below uses it for AppWidgetManager lookups.
     */
    public static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        int sdkVersion = Build.VERSION.SDK_INT;
        // From Android P on, processes of one app cannot share a WebView data directory, so any
        // process whose name differs from the package name gets its own suffix; this must happen
        // before that process uses WebView.
        if (sdkVersion >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = this.getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        // Must run before the LitePal queries in the migration further down.
        LitePal.initialize(this);

        // Adds the four provider instances to the shared repository each time a process starts.
        WidgetRepo widgetRepo = WidgetRepo.Holder.INSTANCE;
        widgetRepo.providers.add(new Widget3x3Provider());
        widgetRepo.providers.add(new WidgetCard2x2Provider());
        widgetRepo.providers.add(new WidgetCard1x1Provider());
        widgetRepo.providers.add(new Widget3x1Provider());

        WidgetController widgetController = WidgetController.Holder.INSTANCE;
        // The flag keeps the lifecycle callbacks and the idle handler from being added twice for
        // the same controller.
        if (!widgetController.registered) {
            widgetController.registered = true;
            registerActivityLifecycleCallbacks(new WidgetLifecycleCallbacks(widgetController));
            // Looper.getQueue exists only from API 23, so older devices get the lifecycle
            // callbacks without the idle handler.
            if (sdkVersion >= Build.VERSION_CODES.M) {
                Looper.getMainLooper().getQueue().addIdleHandler(new WidgetIdleHandler(widgetController, this));
            }
        }

        // Debug builds log from DEBUG upward; other builds log only ERROR.
        AppLogger.minLevel = AppConfig.isDebug() ? Log.DEBUG : Log.ERROR;

        long start = System.currentTimeMillis();
        AppLogger.d("XBApplication", "start_time: " + start);

        UMRemoteConfig.getInstance();
        // Auto-update mode plus the XML defaults provide values before the first fetch completes;
        // activeFetchConfig then requests fresh values.
        RemoteConfigSettings configSettings = new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)
                .build();
        UMRemoteConfig.getInstance().setConfigSettings(configSettings);
        UMRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        UMRemoteConfig.getInstance().activeFetchConfig();

        UMConfigure.setLogEnabled(AppConfig.isDebug());
        // preInit runs whether or not consent exists; the full init call happens only in
        // initUMeng.
        UMConfigure.preInit(this.getApplicationContext(), "YOUR_UMENG_APP_KEY", DeviceInfo.getChannel());

        // Without consent, the application registers itself as a subscriber so onEvent can finish
        // initialization later.
        if (Analytics.isPrivacyAgreed()) {
            initUMeng();
        } else {
            EventBus.getDefault().register(this);
        }

        AppLogger.d("XBApplication", "initUMeng time: " + (System.currentTimeMillis() - start));

        // One-time migration of widgets saved without an appWidgetId
        Analytics.widgetCompatDone = PrefsHelper.getInstance().getBoolean("key_data_update_to_19", Boolean.FALSE);
        // When the stored flag is already true, the whole migration is skipped.
        if (Analytics.widgetCompatDone) {
            AppLogger.d("WidgetCompatUtils", "WidgetCompatHelper() \u5df2\u7ecf\u517c\u5bb9\u5b8c\u6210\uff0creturn");
        } else {
            // Only the first 3x3 row is examined, and it needs work only if its appWidgetId is
            // zero or negative.
            WidgetBean widget3x3 = LitePal.where("mWidgetType = ?", String.valueOf(WidgetType.TYPE_3_3))
                    .findFirst(WidgetBean.class);
            Analytics.widget3x3 = widget3x3;
            Application app = instance;
            if (widget3x3 != null && widget3x3.getAppWidgetId() <= 0) {
                AppLogger.d("WidgetCompatUtils", "WidgetCompatHelper() 3x3\u9700\u8981\u517c\u5bb9");
                // A row marked as added is matched to the first id the system reports for
                // Widget3x3Provider; for example, ids [42, 57] give 42. If the system reports no
                // id, or a non-positive one, the row stays unchanged. A row not marked as added is
                // deleted.
                if (Analytics.widget3x3.isAdded()) {
                    AppLogger.d("WidgetCompatUtils",
                            "\u5df2\u7ecf\u6dfb\u52a0\u6210\u529f\u7684\uff0c\u8fdb\u884c\u517c\u5bb9\u5904\u7406");
                    int[] appWidgetIds = AppWidgetManager.getInstance(app)
                            .getAppWidgetIds(new ComponentName(app, Widget3x3Provider.class));
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        int appWidgetId = appWidgetIds[0];
                        if (appWidgetId > 0) {
                            WidgetLogUtils.log("WidgetCompatHelper() 3x3\u517c\u5bb9\u6210\u529f\uff0c\u8bbe\u7f6eappWidgetID = ",
                                    appWidgetId, "WidgetCompatUtils");
                            Analytics.widget3x3.setAppWidgetId(appWidgetId);
                            // The image and countdown info are reloaded by their stored ids and
                            // attached before checkEnsureData and save, so the saved row carries
                            // both associations.
                            ImageBean imageBean = LitePal.find(ImageBean.class, Analytics.widget3x3.getImageBeanId());
                            Analytics.widget3x3.setImageBean(imageBean);
                            CountDownInfo info = LitePal.find(CountDownInfo.class, Analytics.widget3x3.getCountDownInfoId());
                            Analytics.widget3x3.setCountDownInfo(info);
                            WidgetBean.checkEnsureData(Analytics.widget3x3);
                            Analytics.widget3x3.save();
                        }
                    }
                } else {
                    AppLogger.d("WidgetCompatUtils",
                            "\u6ca1\u6709\u6dfb\u52a0\u6210\u529f\u7684\uff0c\u76f4\u63a5\u5220\u9664");
                    Analytics.widget3x3.delete();
                }
            }
            // Repeats the 3x3 steps for the first 3x1 row, using Widget3x1Provider ids.
            WidgetBean widget3x1 = LitePal.where("mWidgetType = ?", String.valueOf(WidgetType.TYPE_3_1))
                    .findFirst(WidgetBean.class);
            Analytics.widget3x1 = widget3x1;
            if (widget3x1 != null && widget3x1.getAppWidgetId() <= 0) {
                AppLogger.d("WidgetCompatUtils", "WidgetCompatHelper() 3x1\u9700\u8981\u517c\u5bb9");
                if (Analytics.widget3x1.isAdded()) {
                    AppLogger.d("WidgetCompatUtils",
                            "\u5df2\u7ecf\u6dfb\u52a0\u6210\u529f\u7684\uff0c\u8fdb\u884c\u517c\u5bb9\u5904\u7406");
                    int[] appWidgetIds = AppWidgetManager.getInstance(app)
                            .getAppWidgetIds(new ComponentName(app, Widget3x1Provider.class));
                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        int appWidgetId = appWidgetIds[0];
                        if (appWidgetId > 0) {
                            WidgetLogUtils.log("WidgetCompatHelper() 3x1\u517c\u5bb9\u6210\u529f\uff0c\u8bbe\u7f6eappWidgetID = ",
                                    appWidgetId, "WidgetCompatUtils");
                            Analytics.widget3x1.setAppWidgetId(appWidgetId);
                            ImageBean imageBean = LitePal.find(ImageBean.class, Analytics.widget3x1.getImageBeanId());
                            Analytics.widget3x1.setImageBean(imageBean);
                            CountDownInfo info = LitePal.find(CountDownInfo.class, Analytics.widget3x1.getCountDownInfoId());
                            Analytics.widget3x1.setCountDownInfo(info);
                            WidgetBean.checkEnsureData(Analytics.widget3x1);
                            Analytics.widget3x1.save();
                        }
                    }
                } else {
                    AppLogger.d("WidgetCompatUtils",
                            "\u6ca1\u6709\u6dfb\u52a0\u6210\u529f\u7684\uff0c\u76f4\u63a5\u5220\u9664");
                    Analytics.widget3x1.delete();
                }
            }
            AppLogger.d("WidgetCompatUtils", "WidgetCompatHelper() \u5904\u7406\u5b8c\u6210\u8bbe\u7f6e\u6807\u8bb0");
            // The flag is set whether or not any row was repaired, so a row left unmatched is not
            // retried on later launches. The preference is written only when prefs is non-null,
            // and apply writes asynchronously.
            Analytics.widgetCompatDone = true;
            SharedPreferences prefs = PrefsHelper.getInstance().prefs;
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("key_data_update_to_19", true);
                editor.apply();
            }
        }
    }

    /**
     * Called directly when consent already exists, or from onEvent once it is given. It repeats
     * the log setting before the full SDK init and turns on automatic page collection.
     */
    public final void initUMeng() {
        UMConfigure.setLogEnabled(AppConfig.isDebug());
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", DeviceInfo.getChannel(), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * Delivered on the main thread; any PrivacyEvent triggers initUMeng, without checking the
     * event's contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrivacyEvent event) {
        initUMeng();
    }
}
