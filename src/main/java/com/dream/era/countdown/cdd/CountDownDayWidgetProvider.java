/*
 * Drives a home-screen countdown widget. onUpdate builds one RemoteViews whose root click opens
 * the splash screen. When the countdown id held by the SDK singleton resolves in the LitePal
 * database, it also fills the content and wires the settings, add and refresh buttons, then pushes
 * those views to every instance. The refresh button sends a custom broadcast back here, and
 * onReceive answers it by re-rendering the content and merging it into the views already shown.
 * onEnabled and onDisabled turn the SDK's widget-enabled flag on and off.
 */
package com.dream.era.countdown.cdd;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import lib.countdown.app.core.sdk.CountDownDaySdk;
import lib.countdown.app.core.ui.WidgetHelper;
import lib.countdown.app.core.util.Logger;

import com.dream.era.countdown.CDActivity;
import com.dream.era.countdown.R;
import com.dream.era.countdown.app.XBApplication;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.ui.SplashActivity;

import java.util.Objects;

import org.litepal.crud.DataSupport;

public class CountDownDayWidgetProvider extends AppWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Size changes are only logged; the views are not rebuilt for the new size.
        Logger.d("CountDownDayWidgetProvider", "onAppWidgetOptionsChanged() 当小部件大小改变时");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Logger.d("CountDownDayWidgetProvider", "onDeleted() called; 每删除一次窗口小部件就调用一次");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger.d("CountDownDayWidgetProvider", "onDisabled() 最后一个该窗口小部件删除了");
        final CountDownDaySdk sdk = CountDownDaySdk.Holder.INSTANCE;
        Objects.requireNonNull(sdk);
        Logger.d("CountDownDaySDK", "onDisabled() called;");
        // onDisabled runs once the last instance is removed, so the flag goes false only then.
        sdk.setWidgetEnabled(false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.d("CountDownDayWidgetProvider", "onEnabled() 被添加到桌面了");
        final CountDownDaySdk sdk = CountDownDaySdk.Holder.INSTANCE;
        Objects.requireNonNull(sdk);
        Logger.d("CountDownDaySDK", "onEnabled() called;");
        sdk.setWidgetEnabled(true);
        // onEnabled fires when the first instance is placed, so the stored callback, cast to
        // WidgetAddedCallback, hears about that first addition only.
        if (sdk.widgetUpdateCallback != null) {
            Logger.d("CountDownDaySDK", "onEnabled() 第一次添加到桌面，给回调");
            ((WidgetHelper.WidgetAddedCallback) sdk.widgetUpdateCallback).onFirstWidgetAdded();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive first routes standard widget broadcasts to onUpdate, onEnabled and the
        // rest; those broadcasts then reach the default branch below and return.
        super.onReceive(context, intent);
        Logger.d("CountDownDayWidgetProvider", "onReceive() called; 接收窗口小部件点击时发送的广播");

        final CountDownDaySdk sdk = CountDownDaySdk.Holder.INSTANCE;
        Objects.requireNonNull(sdk);
        if (intent == null) {
            Logger.d("CountDownDaySDK", "onReceive() 空的广播");
            return;
        }
        // The countdown is read again on every broadcast, before the action is checked; no
        // matching row ends handling.
        final CountDownInfo countDownInfo = DataSupport.find(CountDownInfo.class, sdk.countDownId);

        if (TextUtils.isEmpty(intent.getAction()) || countDownInfo == null) return;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        String action = intent.getAction();
        // Only the refresh action fills the views. Any other action returns before the push
        // below, so the widget keeps what onUpdate gave it.
        switch (action) {
            case "com.dream.era.countdown.action.APPWIDGET_UPDATE":
                // Renders with the application instance as context rather than the receiver's
                // context.
                sdk.updateViews(remoteViews, XBApplication.instance, countDownInfo);
                break;
            default:
                return;
        }
        // 通知窗口小部件更新
        // AppWidgetManager负责系统的窗口组件的信息管理
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager != null) {
            ComponentName componentName = new ComponentName(context, CountDownDayWidgetProvider.class);
            // A partial update of every instance of this provider: the refreshed content is merged
            // into the views onUpdate pushed, so their click handlers stay.
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        Logger.d("CountDownDayWidgetProvider", "onRestored() 当小部件从备份恢复时调用该方法");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.d("CountDownDayWidgetProvider", "onUpdate() called; 窗口小部件被更新了");
        // 创建出用来下发更新内容的RemoteViews
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        CountDownDaySdk sdk       = CountDownDaySdk.Holder.INSTANCE;
        Objects.requireNonNull(sdk);

        Logger.d("CountDownDaySDK", "updateWidget() called; 更新小部件，增加点击事件intent");

        // 点击小部件根布局打开启动页
        Intent launchIntent = new Intent(context, SplashActivity.class);
        // A time-based data URI gives each intent its own filterEquals identity, so request code 0
        // does not hand back an older PendingIntent with stale extras.
        launchIntent.setData(Uri.parse(String.valueOf(System.currentTimeMillis())));
        // Uses the same page-type extra key that handleIntentSchema reads.
        launchIntent.putExtra("key_pate_type", "key_main");
        remoteViews.setOnClickPendingIntent(
                R.id.cdd_root, PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE));

        final CountDownInfo countDownInfo = DataSupport.find(CountDownInfo.class, sdk.countDownId);
        // Without a countdown, only the default layout and the root click are pushed.
        if (countDownInfo != null) {
            sdk.updateViews(remoteViews, context, countDownInfo);
            // "设置"点击进入小部件设置页
            final Intent settingsIntent = new Intent(context, CDActivity.class);
            // The "/settings" and "/add" suffixes keep these two URIs distinct even when built in
            // the same millisecond.
            settingsIntent.setData(Uri.parse(System.currentTimeMillis() + "/settings"));
            settingsIntent.putExtra("key_pate_type", "key_weight_settings");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.widget_setting, pendingIntent);

            final Intent addIntent = new Intent(context, CDActivity.class);
            addIntent.setData(Uri.parse(System.currentTimeMillis() + "/add"));
            addIntent.putExtra("key_pate_type", "key_add_countdown");
            PendingIntent pendingIntentAdd = PendingIntent.getActivity(context, 0, addIntent, PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.widget_add, pendingIntentAdd);

            final Intent actionIntent = new Intent("com.dream.era.countdown.action.APPWIDGET_UPDATE");
            // The explicit component makes the refresh broadcast go straight to this provider.
            actionIntent.setComponent(new ComponentName(context, CountDownDayWidgetProvider.class));
            remoteViews.setOnClickPendingIntent(R.id.widget_refresh, PendingIntent.getBroadcast(
                    context, R.id.widget_refresh, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // 通知窗口小部件更新
        // AppWidgetManager负责系统的窗口组件的信息管理
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager != null) {
            ComponentName componentName = new ComponentName(context, CountDownDayWidgetProvider.class);
            // Updating by ComponentName applies these views to every instance of this provider,
            // not only those in appWidgetIds.
            manager.updateAppWidget(componentName, remoteViews);
        }
    }
}
