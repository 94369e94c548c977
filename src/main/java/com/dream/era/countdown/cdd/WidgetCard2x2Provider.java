/*
 * Drives the 2x2 countdown card widgets on the home screen. Each widget's WidgetBean is stored in
 * LitePal, keyed by this widget type and its appWidgetId, and is rendered into RemoteViews.
 * onUpdate finds the bean for each id, trying the stored row first, then a pending bean queued in
 * WidgetRepo, then a new default bean, and saves the result under that id; updateWidgetViews then
 * fills in the title, day count, date and background, and points taps at the settings screen.
 * sendWidgetBroadcast sends an explicit update broadcast to this provider, and onReceive handles
 * it by redrawing that one widget. onDeleted, onDisabled and onRestored keep the stored beans in
 * step with the launcher's ids.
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
import android.util.TypedValue;
import android.widget.RemoteViews;

import app.helper.AppLogger;
import app.helper.BitmapLoader;
import app.helper.BitmapOps;
import app.helper.PrefsHelper;
import app.helper.UIUtils;

import com.dream.era.countdown.MainActivity;
import com.dream.era.countdown.R;
import com.dream.era.countdown.app.XBApplication;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.model.ImageBean;
import com.dream.era.countdown.model.WidgetActionEnum;
import com.dream.era.countdown.model.WidgetBean;
import com.dream.era.countdown.model.WidgetType;
import com.dream.era.countdown.ui.SplashActivity;

import util.ActivityHolder;
import util.DateUtils;
import util.WidgetLogUtils;

import java.util.List;

import org.litepal.LitePal;

import widget.WidgetController;
import widget.WidgetDataManager;
import widget.WidgetRepo;

import base.BaseActivity;

/**
 * 实现 2*2 的widget
 */
public class WidgetCard2x2Provider extends AppWidgetProvider implements WidgetController {

    /**
     * actionEnum is fixed to UPDATE_ACTION, so the switch resolves to the APPWIDGET_UPDATE action,
     * which onReceive handles by redrawing that widget. Ids of zero or below, or a missing
     * application instance, are only logged and nothing is sent.
     */
    @Override
    public void sendWidgetBroadcast(int appWidgetId) {
        Context context = XBApplication.instance;
        WidgetActionEnum actionEnum = WidgetActionEnum.UPDATE_ACTION;
        if (context != null && actionEnum != null && appWidgetId > 0) {
            AppLogger.debug("WidgetUtils", "sendBroadcast() action 是：" + actionEnum);
            String action;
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
                default:
                    action = "";
                    break;
            }
            Intent intent = new Intent(action);
            // Setting the component makes the broadcast explicit, so it goes to this provider
            // only. The target id travels as EXTRA_APPWIDGET_ID, which onReceive reads back.
            intent.setComponent(new ComponentName(context, WidgetCard2x2Provider.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            context.sendBroadcast(intent);
        } else {
            AppLogger.debug("WidgetUtils", "sendBroadcast() 参数异常 return");
        }
    }

    @Override
    public int getWidgetType() {
        return WidgetType.TYPE_CARD_2_2;
    }

    /**
     * On Android 8.0 (API 26) and later this pins the widget through WidgetUtils.installWidget,
     * using the top activity. If that activity is not a BaseActivity, nothing happens and the
     * callback is never called. Older systems get SYSTEM_NOT_SUPPORT right away.
     */
    @Override
    public void addWidget(WidgetBean bean, WidgetInstallCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Activity activity = ActivityHolder.getTopActivity();
            if (activity instanceof BaseActivity) {
                WidgetUtils.installWidget((BaseActivity) activity, WidgetCard2x2Provider.class, callback);
            }
        } else {
            AppLogger.error("WidgetCard2x2Provider", "addWidget() error: "
                    + "手机系统版本" + Build.VERSION.RELEASE + " 小于8.0不支持");
            if (callback != null) {
                callback.onFailure(WidgetInstallCallback.InstallResult.SYSTEM_NOT_SUPPORT);
            }
        }

    }

    /**
     * Filtering on both type and id keeps a different widget type that shares the same id from
     * matching. LitePal takes the placeholder arguments as strings. The bean's image and countdown
     * rows are loaded from their stored ids before it is returned, and the result is null when no
     * row matches.
     */
    @Override
    public WidgetBean findWidgetBean(int widgetId) {
        WidgetBean widgetBean = LitePal.where("mWidgetType = ? and mAppWidgetId = ?",
                String.valueOf(WidgetType.TYPE_CARD_2_2), String.valueOf(widgetId)).findFirst(WidgetBean.class);
        if (widgetBean != null) {
            widgetBean.setImageBean(LitePal.find(ImageBean.class, widgetBean.getImageBeanId()));
            widgetBean.setCountDownInfo(LitePal.find(CountDownInfo.class, widgetBean.getCountDownInfoId()));
            WidgetBean.checkEnsureData(widgetBean);
            return widgetBean;
        }
        return null;
    }

    @Override
    public void onDisabled(Context context) {
        // The delete runs first, so the following findAll sees only beans of other widget types.
        // The update timestamp preference is reset to 0 only when no bean of any type remains.
        super.onDisabled(context);
        AppLogger.debug("WidgetCard2x2Provider", "onDisabled() 最后一个该窗口小部件删除了，当前类型的widget没有被添加到桌面了");
        //清空数据库中当前类型的widget
        LitePal.deleteAll(WidgetBean.class, "mWidgetType = ?", String.valueOf(WidgetType.TYPE_CARD_2_2));
        List<WidgetBean> widgetBeanList = LitePal.findAll(WidgetBean.class);
        if (widgetBeanList == null || widgetBeanList.size() <= 0) {
            AppLogger.debug("AppEventHelper", "onDisabled() 没有桌面挂件了");
            SharedPreferences preferences = PrefsHelper.getInstance().prefs;
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("key_widget_update_ms", 0L);
                editor.apply();
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The data manager is refreshed once per batch, before any id in appWidgetIds is handled.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        AppLogger.debug("WidgetCard2x2Provider", "onUpdate() called; 窗口小部件被更新了");
        WidgetDataManager.Holder.INSTANCE.refresh();
        for (int widgetId : appWidgetIds) {
            WidgetLogUtils.log("onUpdate() called; widgetId = ", widgetId, "WidgetCard2x2Provider");
            // Ids of zero or below are skipped, so no views are pushed for them.
            if (widgetId <= 0) {
                WidgetLogUtils.log("onUpdate() called;  widgetId 值异常，container; widgetId = ", widgetId,
                        "WidgetCard2x2Provider");
                continue;
            }
            final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgt_layout_card_2x2);
            // 点击小部件跳主界面
            Intent intentClick = new Intent(context, SplashActivity.class);
            // PendingIntents that differ only in extras are matched as the same one. The
            // time-based data URI keeps this intent distinct, so request code 0 does not bring
            // back an older PendingIntent.
            Uri data = Uri.parse(String.valueOf(System.currentTimeMillis()));
            intentClick.setData(data);
            intentClick.putExtra("key_pate_type", "key_main");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentClick,
                    PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.layout_card_2x2_root, pendingIntent);

            // 通过小组件id获取小组件的数据
            WidgetBean resultBean = findWidgetBean(widgetId);
            if (resultBean == null) {
                AppLogger.debug("WidgetCard2x2Provider", "onUpdate() 根据appWidgetId没有查询到，可能为当天新增加的widget");
                WidgetRepo repo = WidgetRepo.Holder.INSTANCE;
                resultBean = repo.getPendingWidget(WidgetType.TYPE_CARD_2_2);
                if (resultBean != null) {
                    AppLogger.debug("WidgetCard2x2Provider", "onUpdate() 确认为当前新添加的，复制appWidgetId");
                    resultBean.setAppWidgetId(widgetId);
                    WidgetBean.checkEnsureData(resultBean);
                    resultBean.save();
                    repo.removePendingWidget(WidgetType.TYPE_CARD_2_2);
                }
            }

            if (resultBean == null) {
                AppLogger.debug("WidgetCard2x2Provider", "onUpdate() 为桌面添加过来的，设置默认");
                // This path covers a widget placed from the launcher with no pending bean. It is
                // only redrawn below if createWidget gave it a CountDownInfo.
                resultBean = WidgetBean.createWidget(WidgetType.TYPE_CARD_2_2);
                resultBean.setAppWidgetId(widgetId);
                resultBean.save();
            }

            // updateWidgetViews replaces the click target set above with the settings-page intent,
            // so a configured widget opens settings instead of the main screen.
            if (resultBean.getCountDownInfo() != null) {
                AppLogger.debug("WidgetCard2x2Provider", "onUpdate() 执行更新doUpdateWidget");
                updateWidgetViews(context, resultBean, remoteViews, widgetId);
            }

            // Views are pushed even when only the default click target was set, so a widget with
            // no countdown still opens the splash screen.
            if (appWidgetManager != null) {
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }

        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Resizing only logs; the widget is not redrawn at the new size.
        AppLogger.debug("WidgetCard2x2Provider", "onAppWidgetOptionsChanged() 当小部件大小改变时");
    }

    /**
     * Removes the stored bean for each deleted id. Ids of this type only, through findWidgetBean.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppLogger.debug("WidgetCard2x2Provider", "onDeleted() called; 每删除一次窗口小部件就调用一次");
        for (int id : appWidgetIds) {
            // Non-positive ids have no stored bean, so they are skipped without a lookup.
            if (id <= 0) {
                continue;
            }
            AppLogger.debug("WidgetCard2x2Provider", "onDeleted() 移除 appWidgetId = " + id);
            WidgetBean result = findWidgetBean(id);
            if (result != null) {
                result.delete();
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Only logs; beans are created per id in onUpdate, not here.
        AppLogger.debug("WidgetCard2x2Provider", "onEnabled() 被添加到桌面了，第一次被添加到桌面时");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks before the custom handling below runs.
        super.onReceive(context, intent);
        AppLogger.debug("WidgetCard2x2Provider", "onReceive() called; 接收窗口小部件点击时发送的广播");
        if (intent == null) {
            AppLogger.debug("WidgetCard2x2Provider", "onReceive() 空的广播");
            return;
        }
        // A missing extra defaults to 0 and so counts as an invalid id. System broadcasts that
        // carry no single EXTRA_APPWIDGET_ID therefore stop here.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        if (appWidgetId <= 0) {
            AppLogger.debug("WidgetCard2x2Provider", "onReceive() appWidgetId异常");
            return;
        }
        WidgetBean widgetBean = findWidgetBean(appWidgetId);
        if (widgetBean == null) {
            AppLogger.debug("WidgetCard2x2Provider", "onReceive() widgetBean为空，数据库没有找到");
            return;
        }
        CountDownInfo countDown = widgetBean.getCountDownInfo();
        // Any other action leaves the widget as it is.
        if ("com.dream.era.countdown.action.APPWIDGET_UPDATE".equals(intent.getAction()) && countDown != null) {
            AppLogger.debug("WidgetCard2x2Provider",
                    "onReceive() 执行 action = " + intent.getAction());
            // A fresh RemoteViews is built, so everything the widget shows after this comes from
            // updateWidgetViews, including the settings click target.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widgt_layout_card_2x2);
            switch (intent.getAction()) {
                case "com.dream.era.countdown.action.APPWIDGET_UPDATE":
                    // 广播刷新数据
                    updateWidgetViews(context, widgetBean, remoteViews, appWidgetId);
                    break;
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager != null) {
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }

    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        AppLogger.debug("WidgetCard2x2Provider", "onRestored() 当小部件从备份恢复时调用该方法");
        // Old and new ids are paired by index, so both arrays must be present and the same length.
        // Otherwise nothing is remapped.
        if (newWidgetIds == null
                || oldWidgetIds == null
                || newWidgetIds.length != oldWidgetIds.length) {
            AppLogger.debug("WidgetCard2x2Provider", "onRestored() 参数异常");
            return;
        }
        for (int i = 0; i < oldWidgetIds.length; i++) {
            // Each bean found under its old id is re-saved under the new id at the same index; ids
            // with no stored bean are skipped.
            WidgetBean widgetBean = findWidgetBean(oldWidgetIds[i]);
            if (widgetBean != null) {
                widgetBean.setAppWidgetId(newWidgetIds[i]);
                widgetBean.save();
            }
        }
    }

    /**
     * Content is filled in only when the bean has both a CountDownInfo and an ImageBean. The
     * settings click target at the end is set in every case, so a widget without content still
     * opens settings.
     */
    public final void updateWidgetViews(Context context, WidgetBean bean,
                                      RemoteViews remoteViews, int appWidgetId) {
        AppLogger.debug("WidgetCard2x2Provider", "doUpdateWidget() called;");
        CountDownInfo countDownInfo = bean.getCountDownInfo();
        ImageBean imageBean = bean.getImageBean();
        if (countDownInfo != null && imageBean != null) {
            String colorStr = imageBean.getColorStr();
            String path = imageBean.getLocalPath();
            int alpha = imageBean.getBGAlpha();
            // 活动名
            String title = countDownInfo.getTitle();
            // 活动剩余天数
            int days = DateUtils.getDaysFromNow(countDownInfo.getTargetDate());
            int logoResId = R.drawable.img_widget_bg_starting;
            String titleStr;
            if (days > 0) {
                // 距离目标日期还有x天
                titleStr = new StringBuilder(title).append(XBApplication.instance.getResources().getString(R.string.jn)).toString();
            } else if (days == 0) {
                titleStr = new StringBuilder(title).append(XBApplication.instance.getResources().getString(R.string.wp)).toString();
            } else {
                // 距离目标日期已有x天
                titleStr = new StringBuilder(title).append(XBApplication.instance.getResources().getString(R.string.jo)).toString();
                logoResId = R.drawable.img_widget_bg_ended;
            }
            // The count is shown as a magnitude, so -12 and 12 both display as 12 and only the
            // suffix and logo tell them apart.
            if (days < 0) {
                days = -days;
            }
            String daysLabel = String.valueOf(days);
            remoteViews.setTextViewText(R.id.tv_card_2x2_act_title,
                    titleStr);
            // The title size steps down with length: 5 characters or fewer get 15sp, exactly 6 get
            // 13sp, and 7 or more get 11sp. For example, an 8-character title gets 11sp.
            if (titleStr.length() <= 5)
                remoteViews.setTextViewTextSize(R.id.tv_card_2x2_act_title,
                        TypedValue.COMPLEX_UNIT_SP, 15);
            else if (titleStr.length() > 6)
                remoteViews.setTextViewTextSize(R.id.tv_card_2x2_act_title,
                        TypedValue.COMPLEX_UNIT_SP, 11);
            else
                remoteViews.setTextViewTextSize(R.id.tv_card_2x2_act_title,
                        TypedValue.COMPLEX_UNIT_SP, 13);

            remoteViews.setTextViewText(R.id.tv_card_2x2_days,
                    String.valueOf(days));
            // Up to 4 digits (0 to 9999) use 38sp and 5 or more use 28sp. For example, 10000 days
            // is shown at 28sp.
            if (daysLabel.length() <= 4)
                remoteViews.setTextViewTextSize(R.id.tv_card_2x2_days,
                        TypedValue.COMPLEX_UNIT_SP, 38);
            else
                remoteViews.setTextViewTextSize(R.id.tv_card_2x2_days,
                        TypedValue.COMPLEX_UNIT_SP, 28);

            String date = DateUtils.formatDate(countDownInfo.getTargetDate(),
                    countDownInfo.isLunar());
            remoteViews.setTextViewText(R.id.tv_card_2x2_days_label,
                    date);
            // Dates of 13 characters or fewer use 11sp and longer ones use 10sp. Lunar and
            // Gregorian formats can differ in length.
            if (date.length() <= 13)
                remoteViews.setTextViewTextSize(R.id.tv_card_2x2_days_label,
                        TypedValue.COMPLEX_UNIT_SP, 11);
            else
                remoteViews.setTextViewTextSize(R.id.tv_card_2x2_days_label,
                        TypedValue.COMPLEX_UNIT_SP, 10);

            remoteViews.setInt(R.id.img_tomato_running, "setBackgroundResource",
                    logoResId);

            // Type 1 is a preset background: the blurred image file when a blur is set and its
            // path is stored, otherwise the bgResId resource. Type 2 is a solid color and type 3
            // is the image at localPath. Any other type sets no bitmap, so the layout's own
            // background stays.
            int type = imageBean.getType();
            if (type == 1) {
                Bitmap desBitmap = null;
                float blur = imageBean.getBGBlur();
                if (blur > 0.0F && !TextUtils.isEmpty(bean.getBlurImagePathName())) {
                    // 模糊效果的预览
                    String blurImagePathName = bean.getBlurImagePathName();
                    desBitmap = BitmapLoader.loadBitmap(blurImagePathName,
                            BitmapLoader.getWidgetSize(context, WidgetType.TYPE_CARD_2_2),
                            BitmapLoader.getWidgetSize(context, WidgetType.TYPE_CARD_2_2));
                } else {
                    int bgResId = imageBean.getBgResId();
                    desBitmap = BitmapLoader.loadResource(context, bgResId);
                }
                if (desBitmap != null) {
                    // Corners are rounded to 10dp, converted to pixels. The bitmap is sized to the
                    // widget size for both width and height, making it square.
                    int radiusInPx = (int) UIUtils.dpToPx(context, 10);
                    Bitmap rounded = BitmapLoader.roundBitmap(desBitmap,
                            radiusInPx, BitmapLoader.getWidgetSize(context, WidgetType.TYPE_CARD_2_2),
                            BitmapLoader.getWidgetSize(context, WidgetType.TYPE_CARD_2_2));
                    remoteViews.setImageViewBitmap(R.id.card_bar_other, rounded);
                }

            } else if (type == 2) {
                // 纯色
                if (!TextUtils.isEmpty(colorStr)) {
                    // Alpha values outside 0 to 100 fall back to 100. For example, 150 or -1 both
                    // become 100, while 40 is kept.
                    int bgAlpha = alpha;
                    if (alpha < 0 || alpha > 100) {
                        bgAlpha = 100;
                    }
                    // Color.parseColor throws IllegalArgumentException on a string it cannot
                    // parse, so colorStr must hold a valid color string.
                    Bitmap rounded = BitmapOps.toBitmap(BitmapOps.createRoundedDrawable(Color.parseColor(colorStr),
                            bgAlpha, BitmapLoader.getWidgetSize(context, WidgetType.TYPE_CARD_2_2),
                            BitmapLoader.getWidgetSize(context, WidgetType.TYPE_CARD_2_2),
                            (int) UIUtils.dpToPx(context, 10)));
                    remoteViews.setImageViewBitmap(R.id.card_bar_other, rounded);
                }

            } else if (type == 3) {
                Bitmap desBitmap = BitmapLoader.loadBitmap(path,
                        BitmapLoader.getWidgetSize(context, WidgetType.TYPE_CARD_2_2),
                        BitmapLoader.getWidgetSize(context, WidgetType.TYPE_CARD_2_2));
                // When no bitmap is loaded from path, the image view is left unchanged.
                if (desBitmap != null) {
                    int radiusInPx = (int) UIUtils.dpToPx(context, 10);
                    Bitmap rounded = BitmapLoader.roundBitmap(desBitmap,
                            radiusInPx, BitmapLoader.getWidgetSize(context, WidgetType.TYPE_CARD_2_2),
                            BitmapLoader.getWidgetSize(context, WidgetType.TYPE_CARD_2_2));
                    remoteViews.setImageViewBitmap(R.id.card_bar_other, rounded);
                }
            }


        }


        Intent intent = new Intent(context, MainActivity.class);
        // The data URI includes the time and the widget id, for example "<ms>/settings/42" for id
        // 42. This keeps each widget's PendingIntent distinct under request code 0, so each one
        // carries its own EXTRA_APPWIDGET_ID.
        final Uri data = Uri.parse(System.currentTimeMillis() + "/settings/" + appWidgetId);
        intent.setData(data);
        // 跳设置页面
        intent.putExtra("key_pate_type", "key_weight_settings");
        intent.putExtra("key_widget_type", WidgetType.TYPE_CARD_2_2);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntentClick = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.layout_card_2x2_root, pendingIntentClick);

    }
}
