/*
 * Drives a 3x1 home-screen countdown widget: for each widget id it loads a WidgetBean row and its
 * linked ImageBean and CountDownInfo rows from LitePal, then fills a RemoteViews with the title,
 * day count, date text, text color and background, and attaches three click targets. onUpdate and
 * the custom update broadcast (sent by sendWidgetBroadcast or by the widget's refresh button) both
 * resolve the bean through findWidgetBean, call fillWidgetViews, and push the views to
 * AppWidgetManager. Rows are created when an unknown id is first updated, moved to new ids on
 * backup restore, and deleted per id when widgets are removed. When the last 3x1 widget goes,
 * every 3x1 row is dropped, and a shared update timestamp is reset if no widget row of any type
 * remains.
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
import android.graphics.drawable.Drawable;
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
import util.WidgetLogUtils;

import org.litepal.LitePal;

import widget.WidgetController;
import widget.WidgetDataManager;
import widget.WidgetRepo;

import base.BaseActivity;

/**
 * Besides the system callbacks, WidgetController lets other app code handle this widget type
 * through getWidgetType, addWidget, findWidgetBean and sendWidgetBroadcast.
 */
public class Widget3x1Provider extends AppWidgetProvider implements WidgetController {

    private static final String TAG = "Widget3x1Provider";

    /**
     * 将 appWidgetId 对应的小部件信息和具体的view显示联系起来
     *
     * @param widgetBean widgetBean
     * @param remoteViews remoteViews
     */
    public final void fillWidgetViews(Context context, WidgetBean widgetBean, RemoteViews remoteViews, int appWidgetId) {

        AppLogger.debug(TAG,"doUpdateWidget() called;");

        // Text and background are set only when both linked rows are present; the three click
        // intents further down are attached in every case, so a widget with missing data still
        // opens settings, add and refresh.
        CountDownInfo info = widgetBean.getCountDownInfo();
        ImageBean imageBean = widgetBean.getImageBean();

        if (info != null && imageBean != null) {

            String textColor = widgetBean.getTextColorStr();
            String rgbColor = imageBean.getColorStr();
            String imgPath = imageBean.getLocalPath();
            int alpha = imageBean.getBGAlpha();

            String title = info.getTitle();
            // The sign of day picks the suffix after the title: positive uses R.string.jn, zero
            // uses R.string.wp, negative uses R.string.jo. The number shown is always the absolute
            // value, so day = -5 displays "5" with the jo suffix.
            int day = DateUtils.getDaysFromNow(info.getTargetDate());
            String widgetName = title + (day > 0 ? XBApplication.instance.getResources().getString(R.string.jn) :
                    day == 0 ? XBApplication.instance.getResources().getString(R.string.wp) : XBApplication.instance.getResources().getString(R.string.jo));

            int resultDay = day < 0 ? day * -1 : day;
            String resultDayStr = String.valueOf(resultDay);

            remoteViews.setTextViewText(R.id.tv_widget_name, widgetName);
            remoteViews.setTextViewText(R.id.tv_widget_result_day, resultDayStr);

            // The background is drawn as a square 180 dp per side with a 10 dp corner radius, and
            // the image file is decoded at that same square size.
            int rectWidth =  (int) UIUtils.dpToPx(context, 180f);
            int rectHeight = rectWidth;
            float radius = UIUtils.dpToPx(context, 10f);

            String desc = DateUtils.formatDate(info.getTargetDate(), info.isLunar());
            remoteViews.setTextViewText(R.id.tv_widget_result_date_text, desc);

            // Color.parseColor throws IllegalArgumentException for text it cannot parse, so a
            // non-empty textColor must be a valid color string; an empty one leaves the layout's
            // own text colors in place.
            if (!TextUtils.isEmpty(textColor)) {

                remoteViews.setTextColor(R.id.tv_widget_result_date_mark, Color.parseColor(textColor));

                remoteViews.setTextColor(R.id.tv_widget_name, Color.parseColor(textColor));
                remoteViews.setTextColor(R.id.tv_widget_result_day, Color.parseColor(textColor));
                remoteViews.setTextColor(R.id.tv_widget_result_date_day_mark, Color.parseColor(textColor));
                remoteViews.setTextColor(R.id.tv_widget_result_date_text, Color.parseColor(textColor));
            }

            // 图片和纯色类型
            int type = imageBean.getType();

            // Type codes: 3 decodes the image file at imgPath, 1 loads the bundled resource from
            // getBgResId, 2 draws a rounded solid-color square. With any other value the image
            // view keeps whatever the layout defines, because the RemoteViews is newly built on
            // each call.
            switch (type) {
                case 3:
                    // 图片类型
                    Bitmap imgBmp =  BitmapLoader.loadBitmap(imgPath, rectWidth, rectHeight);
                    // A failed decode leaves the image view unset rather than clearing it.
                    if (imgBmp != null) {
                        remoteViews.setImageViewBitmap(R.id.iv_widget_appwidget_img, imgBmp);
                    }
                    break;

                case 1:

                    int resId = imageBean.getBgResId();
                    Bitmap bmp = BitmapLoader.loadResource(context, resId);
                    if (bmp != null) {
                        remoteViews.setImageViewBitmap(R.id.iv_widget_appwidget_img, bmp);
                    }
                    break;

                case 2:
                    // 纯色类型
                    if (!TextUtils.isEmpty(rgbColor)) {

                        int colorValue = Color.parseColor(rgbColor);

                        // Alpha is on a 0 to 100 scale; any value outside it is treated as fully
                        // opaque, so -1 or 150 both become 100.
                        if (alpha < 0 || alpha > 100) {
                            alpha = 100;
                        }
                        Drawable drawable = BitmapOps.createRoundedDrawable(colorValue, alpha, rectWidth, rectHeight, (int) radius);

                        Bitmap bm = BitmapOps.toBitmap(drawable);
                        remoteViews.setImageViewBitmap(R.id.iv_widget_appwidget_img, bm);
                    }
                    break;

            }
        }

        // Tapping the container opens MainActivity on its widget-settings page, with this widget's
        // type and id as extras so that page can edit this particular widget.
        Intent intentModify = new Intent(context, MainActivity.class);
        // A data URI distinct per build, button and widget keeps this intent from comparing equal
        // to earlier ones, so PendingIntent.getActivity with request code 0 does not hand back a
        // cached intent carrying another widget's or button's extras.
        intentModify.setData(Uri.parse(System.currentTimeMillis() + "/settings/" + appWidgetId));
        intentModify.putExtra("key_pate_type", "key_weight_settings");
        intentModify.putExtra("key_widget_type", WidgetType.TYPE_3_1);
        intentModify.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntentModify = PendingIntent.getActivity(context, 0, intentModify,PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.cl_widget_gallery_container, pendingIntentModify);

        // The add button opens MainActivity on the add-countdown page; the widget id appears only
        // in the data URI, not as an extra.
        Intent intentAdd = new Intent(context, MainActivity.class);
        intentAdd.setData(Uri.parse(System.currentTimeMillis() + "/add/" + appWidgetId));
        intentAdd.putExtra("key_pate_type", "key_add_countdown");
        PendingIntent pendingIntentAdd = PendingIntent.getActivity(context, 0, intentAdd,PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.fl_widget_multi_add, pendingIntentAdd);

        // 点击刷新按钮时，向本小部件发送更新广播
        Intent openIntent = new Intent("com.dream.era.countdown.action.APPWIDGET_UPDATE");
        // The explicit component makes the broadcast go only to this provider, where onReceive
        // handles this action for the id in the extra.
        openIntent.setComponent(new ComponentName(context, Widget3x1Provider.class));
        openIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The refresh broadcast uses the widget id as its request code, so each 3x1 widget has its
        // own PendingIntent carrying its own id.
        PendingIntent pendingIntentBg = PendingIntent.getBroadcast(context, appWidgetId, openIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.iv_widget_download_img, pendingIntentBg);
    }


    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        AppLogger.debug(TAG,"onDisabled() 最后一个该窗口小部件删除了，当前类型的widget没有被添加到桌面了");

        // 当前类型的小部件，在当前类型的表里面彻底移除
        LitePal.deleteAll(WidgetBean.class, "mWidgetType = ?", String.valueOf(WidgetType.TYPE_3_1));

        List<WidgetBean> dataContainer = LitePal.findAll(WidgetBean.class);
        if (dataContainer == null || dataContainer.size() <= 0) {

            // 没有桌面挂件了
            AppLogger.debug("AppEventHelper", "onDisabled() 没有桌面挂件了");
            // key_widget_update_ms is zeroed only when the table holds no widget of any type; the
            // null check skips the reset when PrefsHelper has no preferences.
            SharedPreferences preferences = PrefsHelper.getInstance2().prefs;
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("key_widget_update_ms", 0L);
                editor.apply();
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        AppLogger.debug(TAG,"onUpdate() called; 窗口小部件被更新了");
        // The shared data manager is refreshed once per onUpdate call, before any id is processed.
        WidgetDataManager.Holder.INSTANCE.refresh();

        for (int widgetId : appWidgetIds) {

            WidgetLogUtils.log("onUpdate() called; widgetId = ", widgetId, TAG);

            // Ids of zero or below are skipped, so no views are pushed for them.
            if (widgetId <= 0) {
                WidgetLogUtils.log("onUpdate() called;  widgetId 值异常，container; widgetId = ",
                        widgetId, TAG);
                continue;
            }

            // Each id gets its own RemoteViews. The container first opens SplashActivity on
            // key_main; if fillWidgetViews runs later, it sets a new click intent on the same
            // view, and that later one is the one that takes effect.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_3x1);
            Intent intentModify = new Intent(context, SplashActivity.class);
            intentModify.setData(Uri.parse(String.valueOf(System.currentTimeMillis())));
            intentModify.putExtra("key_pate_type", "key_main");
            PendingIntent pendingIntentModify = PendingIntent.getActivity(context, 0, intentModify, PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.cl_widget_gallery_container, pendingIntentModify);

            // The id is resolved in a fixed order: an existing row, then a pending newly
            // configured 3x1 bean, then Analytics.widget3x1, then a fresh default.
            WidgetBean widgetBean = findWidgetBean(widgetId);

            if (widgetBean == null) {

                boolean needSaveToDb = false;
                AppLogger.debug(TAG, "onUpdate() 根据appWidgetId没有查询到，可能为当天新增加的widget");

                WidgetRepo widgetRepo = WidgetRepo.Holder.INSTANCE;
                // A pending bean is consumed here: it takes this id, is completed by
                // checkEnsureData and saved, and is then removed from the repo, so a second new id
                // in the same update does not reuse it.
                widgetBean = widgetRepo.getPendingWidget(WidgetType.TYPE_3_1);
                if (widgetBean != null) {

                    needSaveToDb = true;

                    AppLogger.debug(TAG,"onUpdate() 确认为当前新添加的，复制appWidgetId");

                    widgetBean.setAppWidgetId(widgetId);

                    WidgetBean.checkEnsureData(widgetBean);
                    widgetBean.save();

                    widgetRepo.removePendingWidget(WidgetType.TYPE_3_1);
                }

                if (!needSaveToDb) {
                    AppLogger.debug(TAG,"onUpdate() 根据appWidgetId没有查询到，且判断新增里面也没有查到，尝试都兼容");
                    // The bean from Analytics.widget3x1 is used as it is: its app widget id is not
                    // set and it is not saved here, so findWidgetBean will still find nothing for
                    // this id on the next update.
                    widgetBean = Analytics.widget3x1;
                    AppLogger.debug(TAG,"onUpdate() 尝试获取兼容的widget is null? " + (widgetBean == null));
                }
            }

            if (widgetBean == null) {

                // The last fallback saves a default bean under this id, so later lookups by
                // findWidgetBean find a row for it.
                widgetBean = WidgetBean.createWidget(WidgetType.TYPE_3_1);
                widgetBean.setAppWidgetId(widgetId);

                widgetBean.save();
            }

            CountDownInfo info = widgetBean.getCountDownInfo();
            // Without countdown info, only the splash click is set and no text or background is
            // filled in.
            if (info != null) {

                // 当前appWidgetId所要显示的具体内容显示
                AppLogger.debug(TAG,"onUpdate() 执行更新doUpdateWidget");
                fillWidgetViews(context, widgetBean, remoteViews, widgetId);
            }

            if (appWidgetManager != null) {
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }
    }

    @Override
    public int getWidgetType() {
        return WidgetType.TYPE_3_1;
    }

    @Override
    public void sendWidgetBroadcast(final int appWidgetId) {

        // The action is fixed to UPDATE_ACTION, so the broadcast carries the custom update action
        // that onReceive acts on; a missing application instance or an id of zero or below sends
        // nothing.
        Context context = XBApplication.instance;
        WidgetActionEnum action = WidgetActionEnum.UPDATE_ACTION;
        Class<?> widgetClass = Widget3x1Provider.class;

        if (context == null || action == null || appWidgetId <= 0) {
            AppLogger.debug("WidgetUtils", "sendBroadcast() 参数异常 return");
            return;
        }

        AppLogger.debug("WidgetUtils", "sendBroadcast() action 是：" + action);

        String actionString = "";
        switch (action) {
            case CLICK_ACTION:
                actionString = "com.dream.era.countdown.action.APPWIDGET_CLICK";
                break;
            case UPDATE_ACTION:
                actionString = "com.dream.era.countdown.action.APPWIDGET_UPDATE";
                break;
            case DELETE_ACTION:
                actionString = "com.dream.era.countdown.action.APPWIDGET_DELETE";
                break;
            case DISABLE_ACTION:
                actionString = "com.dream.era.countdown.action.APPWIDGET_DISABLE";
                break;
            case ENABLE_ACTION:
                actionString = "com.dream.era.countdown.action.APPWIDGET_ENABLE";
                break;
        }

        Intent intent = new Intent(actionString);
        ComponentName componentName = new ComponentName(context, widgetClass);
        intent.setComponent(componentName);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        context.sendBroadcast(intent);
    }

    @Override
    public void addWidget(WidgetBean newWidget, WidgetInstallCallback callback) {

        // Below Android 8.0 (API 26) the callback gets SYSTEM_NOT_SUPPORT and no install is
        // attempted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            AppLogger.error(TAG, "addWidget() error: 手机系统版本" + Build.VERSION.RELEASE + " 小于8.0不支持");
            if (callback != null) {
                callback.onFailure(WidgetInstallCallback.InstallResult.SYSTEM_NOT_SUPPORT);
            }

            return;
        }

        // Installation runs only when the top activity is a BaseActivity; otherwise the method
        // returns without calling the callback.
        Activity currentActivity = ActivityHolder.getTopActivity();
        if (currentActivity instanceof BaseActivity) {
            WidgetUtils.installWidget((BaseActivity) currentActivity, Widget3x1Provider.class, callback);
        }
    }

    @Override
    public WidgetBean findWidgetBean(int appWidgetId) {

        // The lookup matches both widget type and id and takes the first row. The linked image and
        // countdown rows are then loaded by their stored ids, and either may come back null;
        // fillWidgetViews allows for that.
        WidgetBean widgetBean = LitePal.where("mWidgetType = ? and mAppWidgetId = ?", String.valueOf(WidgetType.TYPE_3_1), String.valueOf(appWidgetId)).findFirst(WidgetBean.class);
        if (widgetBean != null) {

            ImageBean imageBean = LitePal.find(ImageBean.class, widgetBean.getImageBeanId());
            widgetBean.setImageBean(imageBean);

            CountDownInfo info = LitePal.find(CountDownInfo.class, widgetBean.getCountDownInfoId());
            widgetBean.setCountDownInfo(info);

            WidgetBean.checkEnsureData(widgetBean);

            return widgetBean;
        }

        return null;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Only logs; resizing does not re-render the widget.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        AppLogger.debug(TAG,"onAppWidgetOptionsChanged() 当小部件大小改变时");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        AppLogger.debug(TAG,"onDeleted() called; 每删除一次窗口小部件就调用一次");

        // Each positive id's row is looked up and deleted; the ImageBean and CountDownInfo rows it
        // points to are not deleted here.
        for (int appWidgetId : appWidgetIds) {

            // 每条小部件唯一的ID
            if (appWidgetId > 0) {

                AppLogger.debug(TAG,"onDeleted() 移除 appWidgetId = " + appWidgetId);

                WidgetBean widgetBean = findWidgetBean(appWidgetId);
                if (widgetBean != null) {

                    widgetBean.delete();
                }
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        AppLogger.debug(TAG,"onEnabled() 被添加到桌面了，第一次被添加到桌面时");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        AppLogger.debug(TAG,"onReceive() called; 接收窗口小部件点击时发送的广播");

        if (intent == null) {

            AppLogger.debug(TAG,"onReceive() 空的广播");
            return;
        }

        // A missing id extra reads as 0 and is rejected by the check below.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        if (appWidgetId <= 0) {

            AppLogger.debug(TAG,"onReceive() appWidgetId异常");
            return;
        }

        WidgetBean widgetBean = findWidgetBean(appWidgetId);
        if (widgetBean == null) {

            AppLogger.debug(TAG,"onReceive() widgetBean为空，数据库没有找到");
            return;
        }

        CountDownInfo info = widgetBean.getCountDownInfo();
        // Standard widget broadcasts are already dispatched by super.onReceive to onUpdate,
        // onDeleted and the other callbacks. Past this check, only the custom update action runs,
        // and only for a widget with a stored row and countdown info.
        if (!"com.dream.era.countdown.action.APPWIDGET_UPDATE".equals(intent.getAction()) || info == null) {
            return;
        }

        AppLogger.debug(TAG,"onReceive() 执行 action = " + intent.getAction());

        // Only the custom update gets here (checked above), so the layout pushed below is filled.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_3x1);
        switch (intent.getAction()) {

            case "com.dream.era.countdown.action.APPWIDGET_UPDATE":

                // 当前appWidgetId所要显示的具体内容显示
                fillWidgetViews(context, widgetBean, remoteViews, appWidgetId);
                break;
        }

        // updateAppWidget replaces the widget's whole view with this one, so its click targets are
        // only those set in fillWidgetViews; the splash intent from onUpdate is not set here.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (appWidgetManager != null) {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);

        AppLogger.debug(TAG,"onRestored() 当小部件从备份恢复时调用该方法");

        // The two arrays are parallel, and entry j of oldWidgetIds maps to entry j of
        // newWidgetIds, so they must be the same length.
        if (newWidgetIds == null || oldWidgetIds == null || newWidgetIds.length != oldWidgetIds.length) {
            AppLogger.debug(TAG,"onRestored() 参数异常");
            return;
        }

        for (int j = 0; j < oldWidgetIds.length; j++) {

            int oldWidgetId = oldWidgetIds[j];
            int newWidgetId = newWidgetIds[j];

            // For example, with old id 12 and new id 40, the row stored under 12 is saved again
            // under 40; old ids with no row are skipped.
            WidgetBean widgetBean = findWidgetBean(oldWidgetId);
            if (widgetBean != null) {

                widgetBean.setAppWidgetId(newWidgetId);
                widgetBean.save();
            }
        }
    }
}
