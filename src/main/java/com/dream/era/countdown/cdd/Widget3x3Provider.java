/*
 * Drives the 3x3 countdown home-screen widget, keeping each placed widget's settings as a LitePal
 * WidgetBean row found by widget type and system widget id, with its linked ImageBean and
 * CountDownInfo. onUpdate binds each system id to a row: a stored one, the pending one from
 * WidgetRepo, the Analytics fallback, or a new default. It then calls updateWidgetViews to draw
 * the title, day count, date, text colors and background and to attach the click intents. The
 * refresh click sends APPWIDGET_UPDATE back to this provider, and onReceive redraws that one
 * widget from the database. onDeleted, onDisabled and onRestored keep the stored rows in step with
 * the ids the launcher holds.
 */
package com.dream.era.countdown.cdd;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dream.era.countdown.MainActivity;
import com.dream.era.countdown.R;
import com.dream.era.countdown.app.XBApplication;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.model.ImageBean;
import com.dream.era.countdown.model.WidgetActionEnum;
import com.dream.era.countdown.model.WidgetBean;
import com.dream.era.countdown.model.WidgetType;
import com.dream.era.countdown.ui.SplashActivity;

import java.util.List;

import app.helper.AppLogger;
import app.helper.BitmapLoader;
import app.helper.BitmapOps;
import app.helper.PrefsHelper;
import app.helper.UIUtils;

import util.ActivityHolder;
import util.Analytics;
import util.DateUtils;

import org.litepal.LitePal;

import widget.WidgetController;
import widget.WidgetDataManager;
import widget.WidgetRepo;

import base.BaseActivity;

/**
 * 3x3 倒计时桌面小部件
 */
public class Widget3x3Provider extends AppWidgetProvider implements WidgetController {
    @Override
    public int getWidgetType() {
        return WidgetType.TYPE_3_3;
    }

    @Override
    public void addWidget(WidgetBean widgetBean, WidgetInstallCallback callBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AppLogger.error("Widget3x3Provider", "addWidget() error: 手机系统版本" + Build.VERSION.RELEASE + " 小于8.0不支持");
            if (callBack != null) {
                //回调，让页面处理
                callBack.onFailure(WidgetInstallCallback.InstallResult.SYSTEM_NOT_SUPPORT);
            }
            return;
        }

        Activity activity = ActivityHolder.getTopActivity();
        if (activity instanceof BaseActivity) {
            WidgetUtils.installWidget((BaseActivity) activity, Widget3x3Provider.class, callBack);
        }
    }

    @Override
    public WidgetBean findWidgetBean(int widgetId) {
        WidgetBean queryData = LitePal.where("mWidgetType = ? and mAppWidgetId = ?", String.valueOf(WidgetType.TYPE_3_3), String.valueOf(widgetId)).findFirst(WidgetBean.class);
        if (queryData != null) {
            ImageBean imageBean = LitePal.find(ImageBean.class, queryData.getImageBeanId());
            CountDownInfo countDownInfo = LitePal.find(CountDownInfo.class, queryData.getCountDownInfoId());
            queryData.setImageBean(imageBean);
            queryData.setCountDownInfo(countDownInfo);
            WidgetBean.checkEnsureData(queryData);
            return queryData;
        }
        return null;
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        //当小部件大小改变时
        AppLogger.debug("Widget3x3Provider", "onAppWidgetOptionsChanged() 当小部件大小改变时");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        //每删除一次窗口小部件就调用一次，区别于onDisable，onDisable最后一个被删除后才调用
        AppLogger.debug("Widget3x3Provider", "onDeleted() called; 每删除一次窗口小部件就调用一次");
        for (int appWidgetId : appWidgetIds) {
            if (appWidgetId > 0) {
                AppLogger.debug("Widget3x3Provider", "onDeleted() 移除 appWidgetId = " + appWidgetId);
                WidgetBean widgetBean = findWidgetBean(appWidgetId);
                if (widgetBean != null) {
                    widgetBean.delete();
                }
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        //全部删完才执行
        super.onDisabled(context);
        //清空当前类型的所有数据
        LitePal.deleteAll(WidgetBean.class, "mWidgetType = ?", String.valueOf(WidgetType.TYPE_3_3));
        List<WidgetBean> all = LitePal.findAll(WidgetBean.class);
        if (all == null || all.size() <= 0) {
            AppLogger.debug("AppEventHelper", "onDisabled() 没有桌面挂件了");
            PrefsHelper prefsHelper = PrefsHelper.getInstance2();
            SharedPreferences sharedPreferences = prefsHelper.prefs;
            // prefs may be null, in which case the stored timestamp is left unchanged.
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putLong("key_widget_update_ms", 0);
                edit.apply();
            }
        }
        //当为桌面最后一个窗口小部件被删除时，用其移除所有该类型的挂件
        AppLogger.debug("Widget3x3Provider", "onDisabled() 最后一个该窗口小部件被删除了，当前类型的widget没有被添加到桌面了");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        //第一次被添加到桌面时
        AppLogger.debug("Widget3x3Provider", "onEnabled() 被添加到桌面了，第一次被添加到桌面时");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //接收窗口小部件点击时发送的广播
        super.onReceive(context, intent);
        AppLogger.debug("Widget3x3Provider", "onReceive() called; 接收窗口小部件点击时发送的广播");
        if (intent == null) {
            AppLogger.debug("Widget3x3Provider", "onReceive() 空的广播");
            return;
        }
        // A missing extra yields the default 0, which the check below treats as invalid.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        if (appWidgetId <= 0) {
            AppLogger.debug("Widget3x3Provider", "onReceive() appWidgetId异常");
            return;
        }
        WidgetBean widgetBean = findWidgetBean(appWidgetId);
        if (widgetBean != null) {
            CountDownInfo countDownInfo = widgetBean.getCountDownInfo();
            if (!TextUtils.isEmpty(intent.getAction()) && countDownInfo != null) {
                AppLogger.debug("Widget3x3Provider", "onReceive() 执行 action = " + intent.getAction());
                // A new RemoteViews is filled by updateWidgetViews, which also rebinds the
                // settings, add and refresh click intents, and is then pushed with
                // updateAppWidget.
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_3_3_1);
                // Only APPWIDGET_UPDATE redraws content. Any other action returns before
                // updateAppWidget below, so the widget keeps what it shows.
                switch (intent.getAction()) {
                    case "com.dream.era.countdown.action.APPWIDGET_UPDATE":
                        //使用当前场景的正常更新页面
                        updateWidgetViews(context, widgetBean, remoteViews, appWidgetId);
                        break;
                    default:
                        return;
                }
                AppWidgetManager instance = AppWidgetManager.getInstance(context);
                if (instance != null) {
                    // The redraw is sent to this one widget id only, not to every 3x3 widget.
                    instance.updateAppWidget(appWidgetId, remoteViews);
                }
            }
        } else {
            AppLogger.debug("Widget3x3Provider", "onReceive() widgetBean为空，数据库没有找到");
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        //当小部件从备份恢复时调用该方法
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        AppLogger.debug("Widget3x3Provider", "onRestored() 当小部件从备份恢复时调用该方法");
        if (newWidgetIds != null && oldWidgetIds != null && (newWidgetIds.length == oldWidgetIds.length)) {
            for (int i = 0; i < oldWidgetIds.length; i++) {
                WidgetBean widgetBean = findWidgetBean(oldWidgetIds[i]);
                if (widgetBean != null) {
                    widgetBean.setAppWidgetId(newWidgetIds[i]);
                    widgetBean.save();
                }
            }
        } else {
            AppLogger.debug("Widget3x3Provider", "onRestored() 参数异常");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        AppLogger.debug("Widget3x3Provider", "onUpdate() called; 窗口小部件被更新了");
        WidgetDataManager.Holder.INSTANCE.refresh();
        //在桌面放置挂件会进到该方法中来
        for (int appWidgetId : appWidgetIds) {
            AppLogger.debug("Widget3x3Provider", "onUpdate() called; widgetId = " + appWidgetId);
            if (appWidgetId <= 0) {
                AppLogger.debug("Widget3x3Provider", "onUpdate() called;  widgetId 值异常，container; widgetId = " + appWidgetId);
                continue;
            }
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_3_3_1);
            // The data URI holds the current time, so this launcher intent differs by
            // Intent.filterEquals from earlier ones with request code 0 and gets its own
            // PendingIntent and extras.
            Intent mainIntent = new Intent(context, SplashActivity.class);
            mainIntent.setData(Uri.parse(String.valueOf(System.currentTimeMillis())));
            mainIntent.putExtra("key_pate_type", "key_main");
            // The click target rl_countdown_r opens SplashActivity with key_main. onReceive's
            // redraw does not set this target again.
            remoteViews.setOnClickPendingIntent(R.id.rl_countdown_r, PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE));
            //以下是有数据后的操作
            WidgetBean widgetBean = findWidgetBean(appWidgetId);
            if (widgetBean == null) {
                AppLogger.debug("Widget3x3Provider", "onUpdate() 根据appWidgetId没有查询到，可能为当天新增加的widget");
                WidgetRepo widgetRepo = WidgetRepo.Holder.INSTANCE;
                widgetBean = widgetRepo.getPendingWidget(WidgetType.TYPE_3_3);
                if (widgetBean != null) {
                    AppLogger.debug("Widget3x3Provider", "onUpdate() 确认为当前手动新添加的，复制appWidgetId");
                    widgetBean.setAppWidgetId(appWidgetId);
                    WidgetBean.checkEnsureData(widgetBean);
                    widgetBean.save();
                    // removePendingWidget() is called only after save, so the pending default is bound to
                    // exactly this first new id; a second new widget in the same batch takes the
                    // next path.
                    widgetRepo.removePendingWidget(WidgetType.TYPE_3_3);
                } else {
                    AppLogger.debug("Widget3x3Provider", "onUpdate() 根据appWidgetId没有查询到，且判断新增里面也没有查到，尝试都兼容");
                    WidgetBean fallbackWidget = Analytics.widget3x3;
                    AppLogger.debug("Widget3x3Provider", "onUpdate() 尝试获取兼容的widget is null? " + (fallbackWidget == null));
                    // The fallback bean is not saved with this id. A later findWidgetBean for this
                    // widget will still miss and repeat this lookup.
                    widgetBean = fallbackWidget;
                }
            }
            // When every lookup fails, a default row is created and saved under this id, so the
            // next findWidgetBean for the widget finds it.
            if (widgetBean == null) {
                widgetBean = WidgetBean.createWidget(WidgetType.TYPE_3_3);
                widgetBean.setAppWidgetId(appWidgetId);
                widgetBean.save();
            }
            CountDownInfo countDownInfo = widgetBean.getCountDownInfo();
            // Without a countdown, only the launcher click is set and the layout keeps its default
            // content.
            if (countDownInfo != null) {
                AppLogger.debug("Widget3x3Provider", "onUpdate() 执行更新doUpdateWidget");
                updateWidgetViews(context, widgetBean, remoteViews, appWidgetId);
            }

            if (appWidgetManager != null) {
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }

    /**
     * Draws text and background only when the bean has both a CountDownInfo and an ImageBean. The
     * click intents at the end are bound in every case. Callers must push remoteViews with
     * updateAppWidget themselves.
     */
    public final void updateWidgetViews(Context context, WidgetBean widgetBean, RemoteViews remoteViews, int appWidgetId) {
        int days;
        AppLogger.debug("Widget3x3Provider", "doUpdateWidget() called;");
        CountDownInfo countDownInfo = widgetBean.getCountDownInfo();
        ImageBean imageBean = widgetBean.getImageBean();
        if (countDownInfo != null && imageBean != null) {
            String textColorStr = widgetBean.getTextColorStr();
            String colorStr = imageBean.getColorStr();
            String pathNameStr = imageBean.getLocalPath();
            int bgAlpha = imageBean.getBGAlpha();
            String title = countDownInfo.getTitle();
            // The sign of days picks the title suffix: greater than 0 adds string jn, 0 adds wp,
            // less than 0 adds jo. tv_days shows the absolute value. For example, days = -5 gives
            // title + jo and "5", and days = 3 gives title + jn and "3".
            days = DateUtils.getDaysFromNow(countDownInfo.getTargetDate());
            if (days > 0) {
                title += XBApplication.instance.getResources().getString(R.string.jn);
            } else if (days == 0) {
                title += XBApplication.instance.getResources().getString(R.string.wp);
            } else {
                title += XBApplication.instance.getResources().getString(R.string.jo);
            }
            int days2 = days < 0 ? -days : days;
            remoteViews.setTextViewText(R.id.tv_title, title);
            remoteViews.setTextViewText(R.id.tv_days, String.valueOf(days2));
            remoteViews.setTextViewText(R.id.tv_date, DateUtils.formatDate(countDownInfo.getTargetDate(), countDownInfo.isLunar()));
            // The same color string is applied to all five text views. Color.parseColor throws
            // IllegalArgumentException on a string it cannot read, such as "red1", which aborts
            // this update before any background or click intent is set.
            if (!TextUtils.isEmpty(textColorStr)) {
                remoteViews.setTextColor(R.id.tv_before_days, Color.parseColor(textColorStr));
                remoteViews.setTextColor(R.id.tv_title, Color.parseColor(textColorStr));
                remoteViews.setTextColor(R.id.tv_days, Color.parseColor(textColorStr));
                remoteViews.setTextColor(R.id.tv_after_days, Color.parseColor(textColorStr));
                remoteViews.setTextColor(R.id.tv_date, Color.parseColor(textColorStr));
            }
            //背景我们这个类型不需要渐变色
            int type = imageBean.getType();
            // Only types 1, 2 and 3 change the background. Any other value leaves the current
            // image in iv_widget_bg_3_3_1.
            switch (type) {
                case 1://预设图片/UI提供的图片
                    // Tries, in order, the pre-blurred file (only when blur > 0 and a path is
                    // set), the preset resource bgResId, and finally img_bg_night. The first
                    // bitmap that loads is rounded to 10dp corners at the square widget size.
                    Bitmap bitMap = null;
                    if (imageBean.getBGBlur() > 0f && !TextUtils.isEmpty(widgetBean.getBlurImagePathName())) {
                        //有模糊度
                        bitMap = BitmapLoader.loadBitmap(widgetBean.getBlurImagePathName(), BitmapLoader.getWidgetSize(context, WidgetType.TYPE_3_3), BitmapLoader.getWidgetSize(context, WidgetType.TYPE_3_3));
                    }
                    if (bitMap == null) {
                        bitMap = BitmapLoader.loadResource(context, imageBean.getBgResId());
                    }
                    if (bitMap == null) {
                        bitMap = BitmapLoader.loadResource(context, R.drawable.img_bg_night);
                    }
                    if (bitMap != null) {
                        Bitmap resBitMap = BitmapLoader.roundBitmap(bitMap, (int) UIUtils.dpToPx(context, 10), BitmapLoader.getWidgetSize(context, WidgetType.TYPE_3_3), BitmapLoader.getWidgetSize(context, WidgetType.TYPE_3_3));
                        remoteViews.setImageViewBitmap(R.id.iv_widget_bg_3_3_1, resBitMap);
                    }
                    break;
                case 3://本地图片
                    // Tries the pre-blurred file first and then the user's local file at
                    // localPath. There is no resource fallback, so if both fail the previous
                    // background stays.
                    Bitmap bitMap3 = null;
                    if (imageBean.getBGBlur() > 0f && !TextUtils.isEmpty(widgetBean.getBlurImagePathName())) {
                        //有模糊度
                        bitMap3 = BitmapLoader.loadBitmap(widgetBean.getBlurImagePathName(), BitmapLoader.getWidgetSize(context, WidgetType.TYPE_3_3), BitmapLoader.getWidgetSize(context, WidgetType.TYPE_3_3));
                    }
                    if (bitMap3 == null) {
                        bitMap3 = BitmapLoader.loadBitmap(pathNameStr, BitmapLoader.getWidgetSize(context, WidgetType.TYPE_3_3), BitmapLoader.getWidgetSize(context, WidgetType.TYPE_3_3));
                    }
                    if (bitMap3 != null) {
                        Bitmap resBitMap3 = BitmapLoader.roundBitmap(bitMap3, (int) UIUtils.dpToPx(context, 10), BitmapLoader.getWidgetSize(context, WidgetType.TYPE_3_3), BitmapLoader.getWidgetSize(context, WidgetType.TYPE_3_3));
                        remoteViews.setImageViewBitmap(R.id.iv_widget_bg_3_3_1, resBitMap3);
                    }
                    break;
                case 2://纯色背景
                    // Alpha is kept in 0..100: 150 or -1 becomes 100, while 40 stays 40. An empty
                    // colorStr leaves the background unchanged.
                    if (!TextUtils.isEmpty(colorStr)) {
                        int bgColorsAlphaInt = bgAlpha < 0 || bgAlpha > 100 ? 100 : bgAlpha;
                        int bgColor = Color.parseColor(colorStr);
                        int width = BitmapLoader.getWidgetSize(context, WidgetType.TYPE_3_3);
                        int height = BitmapLoader.getWidgetSize(context, WidgetType.TYPE_3_3);
                        int dp10 = (int) UIUtils.dpToPx(context, 10);
                        // The solid color is drawn as a rounded drawable at the widget size with
                        // 10dp corners and converted to a bitmap, because RemoteViews takes a
                        // bitmap here rather than a drawable.
                        Bitmap bitmap = BitmapOps.toBitmap(BitmapOps.createRoundedDrawable(bgColor, bgColorsAlphaInt, width, height, dp10));
                        remoteViews.setImageViewBitmap(R.id.iv_widget_bg_3_3_1, bitmap);
                    }
                    break;
            }
        }
        //绑定设置按钮事件
        Intent intentModify = new Intent(context, MainActivity.class);
        // Each PendingIntent here uses request code 0, and all three point at activities, two of
        // them at MainActivity. A data URI unique per time, button and widget keeps the system from
        // treating them as the same PendingIntent and reusing one set of extras. With
        // FLAG_IMMUTABLE and no update flag, an existing match would keep its old extras.
        intentModify.setData(Uri.parse(System.currentTimeMillis() + "/settings/" + appWidgetId));
        // The settings intent carries the widget type and system id. The add intent below carries
        // only the page key.
        intentModify.putExtra("key_pate_type", "key_weight_settings");
        intentModify.putExtra("key_widget_type", WidgetType.TYPE_3_3);
        intentModify.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        //将intentModify封装为PendingIntent对象
        PendingIntent pendingIntentModify = PendingIntent.getActivity(context, 0, intentModify, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.iv_widget_settings, pendingIntentModify);
        //绑定添加倒计时点击事件
        Intent intentAdd = new Intent(context, MainActivity.class);
        // The "/add/" segment keeps this URI distinct from the settings one created in the same
        // millisecond, since both target MainActivity with request code 0.
        intentAdd.setData(Uri.parse(System.currentTimeMillis() + "/add/" + appWidgetId));
        intentAdd.putExtra("key_pate_type", "key_add_countdown");
        PendingIntent pendingIntentAdd = PendingIntent.getActivity(context, 0, intentAdd, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.ll_add_countdown, pendingIntentAdd);
        //绑定刷新点击事件
        Intent refreshIntent = new Intent("com.dream.era.countdown.action.APPWIDGET_UPDATE");
        ComponentName componentName = new ComponentName(context, Widget3x3Provider.class);
        refreshIntent.setComponent(componentName);
        refreshIntent.setData(Uri.parse(System.currentTimeMillis() + "/refresh/" + appWidgetId));
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The request code is the view id ll_title_container, unlike the 0 used for the two
        // activity intents. Together with the per-time URI, this keeps each widget's refresh
        // PendingIntent separate.
        PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(context, R.id.ll_title_container,
                refreshIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.ll_title_container, pendingIntentRefresh);
    }

    @Override
    public void sendWidgetBroadcast(int widgetId) {
        Context context = XBApplication.instance;
        WidgetActionEnum actionEnum = WidgetActionEnum.UPDATE_ACTION;
        Class<?> clazz = Widget3x3Provider.class;
        String action = "";

        // Fails quietly with only a log line when the application instance is not yet set or the
        // id is not positive.
        if (context == null || actionEnum == null || widgetId <= 0) {
            AppLogger.debug("WidgetUtils", "sendBroadcast() 参数异常 return");
            return;
        }
        AppLogger.debug("WidgetUtils", "sendBroadcast() action 是：" + actionEnum);
        switch (actionEnum) {
            case CLICK_ACTION:
                action = "com.dream.era.countdown.action.APPWIDGET_CLICK";
                break;
            case UPDATE_ACTION:
                action = "com.dream.era.countdown.action.APPWIDGET_UPDATE";
                break;
            case DELETE_ACTION:
                action = "com.dream.era.countdown.action.APPWIDGET_DELETE";
                break;
            case DISABLE_ACTION:
                action = "com.dream.era.countdown.action.APPWIDGET_DISABLE";
                break;
            case ENABLE_ACTION:
                action = "com.dream.era.countdown.action.APPWIDGET_ENABLE";
                break;
        }
        // The intent targets this provider by component, with the chosen action and the widget id
        // as the single EXTRA_APPWIDGET_ID extra that onReceive reads.
        Intent intent = new Intent(action);
        ComponentName componentName = new ComponentName(context, clazz);
        intent.setComponent(componentName);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        context.sendBroadcast(intent);
    }
}
