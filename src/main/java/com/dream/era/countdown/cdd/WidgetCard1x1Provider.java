/*
 * Drives a 1x1 home-screen countdown card by keeping one WidgetBean row per placed widget in
 * LitePal, keyed by widget type and appWidgetId, and drawing that bean's countdown into
 * RemoteViews. onUpdate gives each id a bean, drawn in turn from the database, then from a pending
 * bean in WidgetRepo, then from a new default. It then calls updateWidgetViews and pushes the
 * result. sendWidgetBroadcast sends an explicit update broadcast back to this provider, and
 * onReceive turns it into the same redraw. onDeleted, onDisabled and onRestored keep the stored
 * rows matched to the ids the launcher reports, all through findWidgetBean, which attaches the
 * image and countdown rows to the bean it finds.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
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
import app.helper.PrefsHelper;

import util.ActivityHolder;
import util.DateUtils;
import util.WidgetLogUtils;

import org.litepal.LitePal;

import widget.WidgetController;
import widget.WidgetDataManager;
import widget.WidgetRepo;

import base.BaseActivity;

/**
 * 制作 1*1 的卡片
 */
public class WidgetCard1x1Provider  extends AppWidgetProvider implements WidgetController {

    @Override
    public int getWidgetType() {
        // This constant scopes every LitePal query, deletion and pending-widget lookup in this
        // class to the 1x1 card.
        return WidgetType.TYPE_CARD_1_1;
    }

    @Override
    public void addWidget(WidgetBean widgetBean, WidgetInstallCallback widgetInstallCallback) {
        // Installing from inside the app is only attempted on Android 8.0 (API 26) and later;
        // older systems get SYSTEM_NOT_SUPPORT through the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Activity currentActivity = ActivityHolder.getTopActivity();
            // When the top activity is null or not a BaseActivity, nothing is installed and the
            // callback is not called at all.
            if (currentActivity instanceof BaseActivity) {
                WidgetUtils.installWidget(
                        (BaseActivity) currentActivity,
                        WidgetCard1x1Provider.class,
                        widgetInstallCallback);
            }
        } else {
            AppLogger.error("WidgetCard1x1Provider", "addWidget() error: "
                    + "手机系统版本" + Build.VERSION.RELEASE + " 小于8.0不支持");
            if (widgetInstallCallback != null) {
                widgetInstallCallback.onFailure(WidgetInstallCallback.InstallResult.SYSTEM_NOT_SUPPORT);
            }
        }

    }

    @Override
    public WidgetBean findWidgetBean(int appWidgetId) {
        // Both the type and the id must match, so an id reused by another widget type never
        // returns a 1x1 bean; with no match the method returns null.
        WidgetBean widgetBean =
                LitePal.where("mWidgetType = ? and mAppWidgetId = ?",
                        String.valueOf(WidgetType.TYPE_CARD_1_1),
                        String.valueOf(appWidgetId)
        ).findFirst(WidgetBean.class);
        if (widgetBean != null) {
            // LitePal.find returns null for a missing row, so the attached image or countdown can
            // be null even when the bean exists.
            ImageBean imageBean = LitePal.find(ImageBean.class, widgetBean.getImageBeanId());
            widgetBean.setImageBean(imageBean);

            CountDownInfo info = LitePal.find(CountDownInfo.class,
                    widgetBean.getCountDownInfoId());
            widgetBean.setCountDownInfo(info);

            WidgetBean.checkEnsureData(widgetBean);

            return widgetBean;
        }
        return null;
    }

    /**
     * 当小部件大小改变时，此方法会被调用
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager,
                appWidgetId, newOptions);
        AppLogger.d("WidgetCard1x1Provider", "onAppWidgetOptionsChanged() 当小部件大小改变时");
    }

    /**
     * 第一个Widget小部件被添加到屏幕时调用。如果同一个组件有多个Widget小部件，则只有第一次被添加时才会调用。
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLogger.d("WidgetCard1x1Provider", "onEnabled() 被添加到桌面了，第一次被添加到桌面时");
    }

    /**
     * 当最后一个该窗口小部件删除时调用该方法，这是清理所有临时文本的地方。
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AppLogger.d("WidgetCard1x1Provider",
                "onDisabled() 最后一个该窗口小部件删除了，当前类型的widget没有被添加到桌面了");

        // No 1x1 instance is left on the home screen, so every stored row of this type is dropped
        // at once.
        LitePal.deleteAll(WidgetBean.class, "mWidgetType = ?",
                String.valueOf(WidgetType.TYPE_CARD_1_1));

        // findAll covers every widget type, so the update timestamp is reset only when no widget
        // of any kind remains.
        List<WidgetBean> widgetBeans = LitePal.findAll(WidgetBean.class);
        if (widgetBeans == null || widgetBeans.size() <= 0) {
            AppLogger.d("AppEventHelper", "onDisabled() 没有桌面挂件了");

            SharedPreferences prefs = PrefsHelper.getInstance().prefs;
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("key_widget_update_ms", 0); // 赋值0，确保下次进行更新
                editor.apply();
            }
        }
    }

    /**
     * onUpdate()方法会在更新应用程序Widget时被执行
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        AppLogger.d("WidgetCard1x1Provider",
                "onUpdate() called; 窗口小部件被更新了");
        WidgetDataManager.Holder.INSTANCE.refresh();

        // 每个实例都更新
        for (int appWidgetId : appWidgetIds) {
            WidgetLogUtils.log(
                    "onUpdate() called; widgetId = ",
                    appWidgetId,
                    "WidgetCard1x1Provider");
            // Non-positive ids get no views built and no updateAppWidget call.
            if (appWidgetId <= 0) {
                WidgetLogUtils.log(
                        "onUpdate() called;  widgetId 值异常，container; widgetId = ",
                        appWidgetId,
                        "WidgetCard1x1Provider");
                continue;
            }

            // 此处的setOnClickPendingIntent是设置在整个小部件上的，所以一旦设置,点击其
            // 位置，就不会产生其它widget的区分了！
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout_card1_1);
            // The current-time data URI makes each intent distinct, so PendingIntent.getActivity
            // with request code 0 and FLAG_IMMUTABLE creates a new PendingIntent instead of
            // returning an older matching one with its old extras.
            Intent intent1 = new Intent(context, SplashActivity.class);
            intent1.setData(Uri.parse(String.valueOf(System.currentTimeMillis())));
            intent1.putExtra("key_pate_type", "key_main");
            PendingIntent pendingIntent;
            pendingIntent = PendingIntent.getActivity(context, 0,
                    intent1, PendingIntent.FLAG_IMMUTABLE);
            // updateWidgetViews later sets another click handler on this same view id, so this
            // splash launch only stays when the bean has no countdown info.
            views.setOnClickPendingIntent(R.id.md_custom_layout, pendingIntent);

            // The bean for this id comes from the first source that has one: the stored row, then
            // the pending bean in WidgetRepo, then a new default.
            WidgetBean widgetBean = findWidgetBean(appWidgetId);

            if (widgetBean == null) {
                AppLogger.d("WidgetCard1x1Provider",
                        "onUpdate() 根据appWidgetId没有查询到，可能为当天新增加的widget");
                WidgetRepo widgetRepo = WidgetRepo.Holder.INSTANCE;
                widgetBean = widgetRepo.getPendingWidget(WidgetType.TYPE_CARD_1_1);
                if (widgetBean != null) {
                    // 可能为当天新增加的widget
                    // 确认一下是否已经配置过bean，如果已经配置过就直接赋值，不需要使用旧的bean
                    AppLogger.d("WidgetCard1x1Provider",
                            "onUpdate() 确认为当前新添加的，复制appWidgetId");
                    // Saving the bean after it takes this id lets later findWidgetBean calls, such
                    // as the next onUpdate or onReceive, load it by the stored lookup.
                    widgetBean.setAppWidgetId(appWidgetId);
                    WidgetBean.checkEnsureData(widgetBean);
                    widgetBean.save();
                    widgetRepo.removePendingWidget(WidgetType.TYPE_CARD_1_1);
                }
            }

            if (widgetBean == null) {
                // 为桌面添加过来的，直接为其设置默认的即可
                AppLogger.d("WidgetCard1x1Provider",
                        "onUpdate() 为桌面添加过来的，设置默认");
                // The default bean is saved under this id at once, so the next update finds it in
                // the database rather than creating another.
                widgetBean = WidgetBean.createWidget(WidgetType.TYPE_CARD_1_1);
                widgetBean.setAppWidgetId(appWidgetId);
                widgetBean.save();
            }


            // Without countdown info no text, size or background is set, and the layout is pushed
            // with only the splash click handler.
            if (widgetBean.getCountDownInfo() != null) {
                AppLogger.d("WidgetCard1x1Provider",
                        "onUpdate() 执行更新doUpdateWidget");
                updateWidgetViews(context, widgetBean, views, appWidgetId);
            }

            if(appWidgetManager != null) {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppLogger.d("WidgetCard1x1Provider",
                "onDeleted() called; 每删除一次窗口小部件就调用一次");

        // 每个实例都更新，一般为1个实例
        for (int appWidgetId : appWidgetIds) {
            // Ids of zero or below are ignored, and because findWidgetBean filters by type, only
            // this card's rows are deleted.
            if (appWidgetId > 0) {
                AppLogger.d("WidgetCard1x1Provider",
                        "onDeleted() 移除 appWidgetId = " + appWidgetId);
                WidgetBean widgetBean = findWidgetBean(appWidgetId);
                if (widgetBean != null) {
                    widgetBean.delete();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks; the checks below then run for every intent, custom actions included.
        super.onReceive(context, intent);
        AppLogger.d("WidgetCard1x1Provider",
                "onReceive() called; 接收窗口小部件点击时发送的广播");

        if (intent == null) {
            AppLogger.d("WidgetCard1x1Provider",
                    "onReceive() 空的广播");
            return;
        }

        // 取出广播里的appWidgetId
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

        if (appWidgetId <= 0) {
            AppLogger.d("WidgetCard1x1Provider",
                    "onReceive() appWidgetId异常");
            return;
        }

        WidgetBean widgetBean = findWidgetBean(appWidgetId);

        if (widgetBean == null) {
            AppLogger.d("WidgetCard1x1Provider",
                    "onReceive() widgetBean为空，数据库没有找到");
            return;
        }

        CountDownInfo info
                = widgetBean.getCountDownInfo();

        String action = intent.getAction();
        // Only the update action changes the views, and only when its countdown data exists; any
        // other action leaves the widget as it is.
        if ("com.dream.era.countdown.action.APPWIDGET_UPDATE".equals(action) && info != null) {

            AppLogger.d("WidgetCard1x1Provider",
                    "onReceive() 执行 action = " + intent.getAction());

            // updateAppWidget replaces the widget's whole view, so a fresh RemoteViews is filled
            // with the full set of text, sizes, background and click handler rather than a partial
            // change.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout_card1_1);
            switch (action) {
                case "com.dream.era.countdown.action.APPWIDGET_UPDATE":
                    updateWidgetViews(context,
                            widgetBean, views, appWidgetId);
                    break;
            }

            AppWidgetManager appWidgetManager =
                    AppWidgetManager.getInstance(context);
            if (appWidgetManager != null) {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }


    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        AppLogger.d("WidgetCard1x1Provider",
                "onRestored() 当小部件从备份恢复时调用该方法");
        // The pairing is by position, with oldWidgetIds[i] becoming newWidgetIds[i]: for old {5,
        // 7} and new {12, 13}, the bean stored for 5 is saved under 12. Arrays of unequal length
        // cannot be paired, so nothing is changed.
        if (newWidgetIds != null && oldWidgetIds != null
                && newWidgetIds.length == oldWidgetIds.length) {

            for (int index = 0; index < oldWidgetIds.length; index++) {
                // 根据旧的找到老的widget，并将其改成新的widgetId
                int oldWidgetId = oldWidgetIds[index];

                WidgetBean bean = findWidgetBean(oldWidgetId);
                if (bean != null) {
                    // 恢复 appWidget Id
                    bean.setAppWidgetId(newWidgetIds[index]);
                    bean.save();
                }
            }
        } else {
            AppLogger.d("WidgetCard1x1Provider",
                    "onRestored() 参数异常");
        }
    }


    /**
     * 发送更新广播
     * @param appWidgetId
     */
    @Override
    public void sendWidgetBroadcast(int appWidgetId) {
        // Uses the application instance instead of a caller context; the broadcast is skipped when
        // it is null or the id is not positive.
        Context context = XBApplication.instance;
        WidgetActionEnum actionEnum = WidgetActionEnum.UPDATE_ACTION;
        if (context != null && actionEnum != null && appWidgetId > 0) {
            AppLogger.d("WidgetUtils", "sendBroadcast() action 是：" + actionEnum);
            String action;
            // actionEnum is UPDATE_ACTION here, so action becomes the APPWIDGET_UPDATE string that
            // onReceive compares against.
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
            // The explicit component makes the broadcast go only to this provider, whose onReceive
            // reads the id back from EXTRA_APPWIDGET_ID.
            intent.setComponent(new ComponentName(context, WidgetCard1x1Provider.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            context.sendBroadcast(intent);
        } else {
            AppLogger.d("WidgetUtils", "sendBroadcast() 参数异常 return");
        }
    }

    /**
     * 更新界面
     * @param context
     * @param widgetBean
     * @param views
     * @param appWidgetId
     */
    public final void updateWidgetViews(Context context, WidgetBean widgetBean, RemoteViews views,
                                   int appWidgetId) {
        AppLogger.d("WidgetCard1x1Provider",
                "doUpdateWidget() called;");

        final CountDownInfo info = widgetBean.getCountDownInfo();

        final ImageBean imageBean = widgetBean.getImageBean();


        // Text, sizes and background are set only when both the countdown and image beans are
        // present; the click handler below is set in every case.
        if (info != null && imageBean != null) {

            // 填充数据
            String strTitle = info.getTitle();

            int dayCount =
                    DateUtils.getDaysFromNow(info.getTargetDate());

            // 标题后缀文字按天数为正、零、负分别取不同的字符串资源
            String strTitleSuffix;
            // Only a negative day count switches the circle to the night drawable; zero and
            // positive counts keep the day background.
            int imageResId = R.drawable.shape_circle_day_bg;
            if (dayCount > 0) {
                strTitleSuffix =
                        strTitle + XBApplication.instance.getResources()
                                .getString(R.string.jn);
            } else if (dayCount == 0) {
                strTitleSuffix =
                        strTitle + XBApplication.instance.getResources()
                                .getString(R.string.wp);
            } else {
                imageResId = R.drawable.shape_main_circle_night;
                strTitleSuffix =
                        strTitle + XBApplication.instance.getResources()
                                .getString(R.string.jo);
            }

            // The sign is dropped for display, so both 12 and -12 show "12", and the suffix alone
            // tells them apart.
            String dayStr = String.valueOf(Math.abs(dayCount));

            views.setTextViewText(R.id.mTextViewTitle,
                    strTitleSuffix);

            // 根据数据的长度, 动态的调整字体大小, 以便于能够显示的更多
            int titleSize = 13;
            // The length counts the title and the suffix together: up to 4 chars gives 13sp,
            // exactly 5 gives 11sp, and 6 or more gives 10sp.
            int titleLength = strTitleSuffix.length();
            if (titleLength <= 4) {
                // 剩余4个字符内, 字体大小13
                titleSize = 13;
            } else if (titleLength <= 5) {
                // 剩余5个字符内, 字体大小11
                titleSize = 11;
            } else {
                // 剩余更多字符, 字体大小10
                titleSize = 10;
            }

            views.setTextViewTextSize(R.id.mTextViewTitle, TypedValue.COMPLEX_UNIT_SP,
                    titleSize);

            views.setTextViewText(R.id.mTextViewDay, dayStr);

            // 根据数字的个数, 动态的调整字体大小, 以便于能够显示的更多
            int daySize;
            // For example, 365 has 3 digits and gives 30sp, 1000 gives 25sp, and 10000 or more
            // gives 20sp.
            int dayLen = dayStr.length();
            if (dayLen <= 3) {
                daySize = 30;
            } else if (dayLen <= 4) {
                daySize = 25;
            } else {
                daySize = 20;
            }

            views.setTextViewTextSize(R.id.mTextViewDay, TypedValue.COMPLEX_UNIT_SP,
                    daySize);

            // setBackgroundResource is called by name on the remote view, since RemoteViews cannot
            // hold a direct reference to it.
            views.setInt(R.id.mImageTopLeft,
                    "setBackgroundResource",
                    imageResId);
        }

        // 设置点击事件 -- 给小部件设置点击事件
        // 指定点击展示的activity
        Intent intent = new Intent(context, MainActivity.class);
        // The timestamp and widget id data URI keeps this intent distinct from the launcher intent
        // set in onUpdate, from earlier ones and from other widgets', so the extras for this widget
        // id are delivered rather than those of a reused PendingIntent.
        intent.setData(Uri.parse(System.currentTimeMillis() + "/settings/" + appWidgetId));
        // These extras carry the page key, the 1x1 type and this widget's id to MainActivity, so a
        // tap opens settings for this instance.
        intent.putExtra("key_pate_type",
                "key_weight_settings");
        intent.putExtra("key_widget_type", WidgetType.TYPE_CARD_1_1);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.md_custom_layout, pendingIntent);

    }
}
