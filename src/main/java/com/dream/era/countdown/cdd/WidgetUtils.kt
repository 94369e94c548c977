/*
 * Renders countdown widget previews into a view and starts the system flow for pinning an app
 * widget to the launcher. renderWidgetView fills the text views from a CountDownInfo, then paints
 * the background ImageView from an ImageBean: a solid colour, a local file, or a bundled resource,
 * loaded through Glide with optional blur and rounded corners. Any other background type gets a
 * fixed fallback colour. installWidget asks AppWidgetManager to pin a provider, then puts in place
 * a headless check fragment and a lifecycle-bound broadcast receiver. The receiver is stored in
 * the shared installReceiver field, and each call replaces the previous one.
 */
package com.dream.era.countdown.cdd

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.dream.era.countdown.R
import com.dream.era.countdown.app.XBApplication
import com.dream.era.countdown.model.BgImageScene
import com.dream.era.countdown.model.CountDownInfo
import com.dream.era.countdown.model.ImageBean
import com.dream.era.countdown.model.WidgetBean
import com.dream.era.countdown.model.WidgetType
import util.DateUtils
import app.helper.AppLogger
import app.helper.BitmapOps
import app.helper.UIUtils
import install.InstallCheckFragment
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * A singleton, so installReceiver is one value shared by every caller and every activity that
 * calls installWidget.
 */
object WidgetUtils {

    /**
     * 渲染组件的 view
     * @param widgetBean 单项组件的描述信息
     */
    @JvmStatic
    fun renderWidget(context: Context?, view: View?, widgetBean: WidgetBean) {
        val cd = widgetBean.countDownInfo
        val imageBean = widgetBean.imageBean
        // Only unpacks the bean; all null checks and the widget type check happen in
        // renderWidgetView.
        renderWidgetView(context, view, widgetBean, cd, imageBean)
    }

    @JvmStatic
    fun renderWidgetView(context: Context?, view: View?, widgetBean: WidgetBean?, cd: CountDownInfo?, imageBean: ImageBean?) {
        // Returns without touching the view when any required argument is null or the widget is
        // neither TYPE_3_3 nor TYPE_3_1, so other widget types are left unrendered.
        if (context == null || view == null || widgetBean == null || (widgetBean.widgetType != WidgetType.TYPE_3_3 && widgetBean.widgetType != WidgetType.TYPE_3_1)) {
            return
        }
        val titleTv = view.findViewById<TextView>(R.id.dr)
        val titleSuffixTv = view.findViewById<TextView>(R.id.jl)
        val numberTv = view.findViewById<TextView>(R.id.n7)
        val unitTv = view.findViewById<TextView>(R.id.n8)
        val targetTimeTv = view.findViewById<TextView>(R.id.j8)
        val iv = view.findViewById<ImageView>(R.id.bf)
        // With a null textColorStr the five text views keep whatever colour the layout gives them;
        // titleTv is coloured here but its text is not set in this method.
        val textColorStr = widgetBean.textColorStr
        if (textColorStr != null) {
            titleTv.setTextColor(Color.parseColor(textColorStr))
            titleSuffixTv.setTextColor(Color.parseColor(textColorStr))
            numberTv.setTextColor(Color.parseColor(textColorStr))
            unitTv.setTextColor(Color.parseColor(textColorStr))
            targetTimeTv.setTextColor(Color.parseColor(textColorStr))
        }
        cd?.run {
            // The sign of days picks the suffix string: for example 3 gives R.string.jn, 0 gives
            // R.string.wp and -5 gives R.string.jo. The title is then prefixed to the chosen
            // suffix.
            val days = DateUtils.getDaysFromNow(targetDate)
            var remark: String = if (days > 0) {
                XBApplication.instance.resources.getString(R.string.jn)
            } else if (days == 0) {
                XBApplication.instance.resources.getString(R.string.wp)
            } else {
                XBApplication.instance.resources.getString(R.string.jo)
            }
            remark = "$title$remark"
            // The number shown is always non-negative, so -5 days displays as 5; the sign is
            // carried only by the chosen suffix.
            var number = days
            if (days < 0) {
                number = -days
            }
            titleSuffixTv.text = remark
            numberTv.text = number.toString()
            targetTimeTv.text = DateUtils.formatDate(targetDate, isLunar)
        }
        val width: Int
        var height = 0
        // Background sizes in dp: TYPE_3_3 is 180 x 180 and TYPE_3_1 is 180 x 60. These pixel
        // values size both the generated colour bitmaps and the Glide override.
        if (widgetBean.widgetType == WidgetType.TYPE_3_3 || widgetBean.widgetType == WidgetType.TYPE_3_1) {
            width = UIUtils.dpToPx(context, 180f).toInt()
        } else {
            width = 0
        }
        if (widgetBean.widgetType == WidgetType.TYPE_3_3) {
            height = UIUtils.dpToPx(context, 180f).toInt()
        } else if (widgetBean.widgetType == WidgetType.TYPE_3_1) {
            height = UIUtils.dpToPx(context, 60f).toInt()
        }
        // 2：纯色背景，3：本地图片，1：内置图片资源
        if (imageBean?.type == 2) {
            if (imageBean != null && !imageBean.colorStr.isNullOrEmpty()) {
                val colorStr = imageBean.colorStr
                val color = Color.parseColor(colorStr)
                // An alpha outside 0..100, such as 150 or -1, is reset to 100 on the bean itself,
                // so the caller's ImageBean is changed too.
                if (imageBean.bgAlpha < 0 || imageBean.bgAlpha > 100) {
                    imageBean.bgAlpha = 100
                }
                val cornerPixel = UIUtils.dpToPx(context, 10f).toInt()
                val bitmap = BitmapOps.createRoundedDrawable(color, imageBean.bgAlpha, width, height, cornerPixel)
                iv.setImageBitmap(BitmapOps.toBitmap(bitmap))
            }
        } else if (imageBean?.type == 3) {
            if (imageBean != null) {
                // A missing localPath returns from the whole method, leaving the ImageView with
                // its previous content.
                val path: String = imageBean.localPath ?: return
                try {
                    if (imageBean.bgBlur > 0) {
                        // bgBlur is scaled by 20 and truncated, then raised to at least 1. For
                        // example, 0.5 gives radius 10 and 0.03 gives 0, which is raised to 1. The
                        // blur comes before the rounding in MultiTransformation, so the corners
                        // stay sharp-edged rather than being blurred.
                        var blurValue = (imageBean.bgBlur * 20).toInt()
                        if (blurValue <= 1) {
                            blurValue = 1
                        }
                        // The request is bound to the application rather than an activity. The
                        // memory cache is skipped, so each render decodes again. The override
                        // keeps the decoded size at the widget's pixel size.
                        Glide.with(XBApplication.instance)
                            .load(path)
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(context.getDrawable(com.dream.era.baselib.R.drawable.wg))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .apply(RequestOptions().override(width, height))
                            .apply(bitmapTransform(MultiTransformation(BlurTransformation(blurValue, 1), RoundedCorners(UIUtils.dpToPx(context, 10f).toInt()))))
                            .into(iv)
                    } else {
                        Glide.with(XBApplication.instance)
                            .load(path)
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(context.getDrawable(com.dream.era.baselib.R.drawable.wg))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .apply(RequestOptions().override(width, height))
                            .apply(bitmapTransform(MultiTransformation(RoundedCorners(UIUtils.dpToPx(context, 10f).toInt()))))
                            .into(iv)
                    }
                } catch (e: Throwable) {
                    // Glide reports load failures asynchronously, so this catch only covers
                    // exceptions thrown while building or starting the request; in those cases the
                    // fallback colour is drawn instead.
                    AppLogger.debug(TAG, e.localizedMessage)
                    e.printStackTrace()
                    applyColorBackground(context, iv, width, height) // 设置纯色背景兜底
                }
            }
        } else if (imageBean?.type == 1) {
            if (imageBean != null) {
                // A non-positive resource id returns from the method without drawing anything.
                if (imageBean.bgResId <= 0) {
                    return
                }
                try {
                    // Computed before the bgBlur check, but only used in the blurred branch below.
                    var blurValue = (imageBean.bgBlur * 20).toInt()
                    if (blurValue <= 1) {
                        blurValue = 1
                    }
                    if (imageBean.bgBlur > 0) {
                        Glide.with(XBApplication.instance)
                            .load(imageBean.bgResId)
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(context.getDrawable(com.dream.era.baselib.R.drawable.wg))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .apply(RequestOptions().override(width, height))
                            .apply(bitmapTransform(MultiTransformation(BlurTransformation(blurValue, 1), RoundedCorners(UIUtils.dpToPx(context, 10f).toInt()))))
                            .into(iv)
                    } else {
                        Glide.with(XBApplication.instance)
                            .load(imageBean.bgResId)
                            .dontAnimate()
                            .centerCrop()
                            .placeholder(context.getDrawable(com.dream.era.baselib.R.drawable.wg))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .apply(RequestOptions().override(width, height))
                            .apply(bitmapTransform(MultiTransformation(RoundedCorners(UIUtils.dpToPx(context, 10f).toInt()))))
                            .into(iv)
                    }

                } catch (e: Throwable) {
                    AppLogger.debug(TAG, e.localizedMessage)
                    e.printStackTrace()
                    applyColorBackground(context, iv, width, height) // 设置纯色背景兜底
                }
            }
        } else {
            AppLogger.debug(TAG, "其他异常情况，绑定兜底颜色图")
            applyColorBackground(context, iv, width, height) // 设置纯色背景兜底
        }
    }

    //兜底颜色
    @JvmStatic
    fun applyColorBackground(context: Context, iv: ImageView, width: Int, height: Int) {
        // The colour is taken from a freshly built ImageBean and drawn fully opaque (alpha 100)
        // with the same 10 dp corners as the other branches.
        val colorStr = ImageBean(BgImageScene.BG_3X1, 20101, "#5480DE").colorStr
        val color = Color.parseColor(colorStr)
        val bitmap = BitmapOps.createRoundedDrawable(color, 100, width, height, UIUtils.dpToPx(context, 10f).toInt())
        iv.setImageBitmap(BitmapOps.toBitmap(bitmap))
    }

    private const val TAG: String = "WidgetUtils"

    /**
     * 安装跟进（能够处理安装完成回调与安装取消回调）
     * @param activity 操作入口
     * @param providerClass 组件
     * @param installListener 回调
     */
    @JvmStatic
    fun installWidget(activity: BaseActivity, providerClass: Class<out AppWidgetProvider?>, installListener: WidgetInstallCallback) {
        // Stays false unless the platform is O or newer and requestPinAppWidget returns true.
        var requestPinAppWidgetSupported = false
        try {
            val sdkVersion = Build.VERSION.SDK_INT
            if (sdkVersion >= Build.VERSION_CODES.O) {
                val intent = Intent()
                // This action matches the IntentFilter in TaskPageWidgetInstallReceiver.onCreate,
                // and setPackage limits the broadcast to this app, so the pin success callback
                // reaches that receiver.
                intent.action = "action_create_task_page_appwidget"
                intent.setPackage(activity.packageName)
                val broadcast = PendingIntent.getBroadcast(activity, 0, intent,
                        if (sdkVersion >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
                )
                // The broadcast PendingIntent is sent by the system only after the user confirms
                // the pin; the return value only says whether the request could be shown.
                requestPinAppWidgetSupported = AppWidgetManager.getInstance(activity).requestPinAppWidget(ComponentName(activity, providerClass), null, broadcast)
                AppLogger.debug(TAG, "requestPinAppWidget() return $requestPinAppWidgetSupported")
            }
        } catch (e: Throwable) {
            // 出错时视为不支持组件安装
        }
        // Reached when the platform is older than O or when requestPinAppWidget returned false or
        // threw; either way the caller gets INSTALL_FAIL (manual guide) and nothing is registered.
        if (!requestPinAppWidgetSupported) {
            AppLogger.debug(TAG, "installWidget() The install widget action can not trigger by system.")
            installListener.onFailure(WidgetInstallCallback.InstallResult.INSTALL_FAIL)
            return
        }
        // 正常触发安装，等待回调……
        // 处理取消回调（安装面板展示时）
        // The tag matches the add below, so repeated calls leave one check fragment, holding the
        // latest listener and provider class.
        val oldFrag = activity.supportFragmentManager.findFragmentByTag("CheckTaskPageWidgetInstallEmptyFragment")
        if (oldFrag != null) {
            activity.supportFragmentManager.beginTransaction().remove(oldFrag).commit()
        }
        // The fragment gets the listener and provider class before it is committed.
        val baseFrag = InstallCheckFragment()
        baseFrag.listener = installListener
        baseFrag.providerClass = providerClass
        // Container id 0 adds the fragment without any view, so it exists only for its own
        // lifecycle callbacks.
        activity.supportFragmentManager
                .beginTransaction()
                .add(0, baseFrag, "CheckTaskPageWidgetInstallEmptyFragment")
                .commit()


        // 处理安装成功回调
        if (installReceiver != null) {
            // Drops the receiver left by an earlier call so that only one receiver is registered
            // and observed at a time.
            try {
                activity.unregisterReceiver(installReceiver)
                activity.lifecycle.removeObserver(installReceiver!!)
            } catch (e: Throwable) {
                // 抛异常不处理
                AppLogger.debug(TAG, "installWidget() removeObserver 异常，ignore error msg = " + e.message)
            }
        }
        // A new receiver is made for each call, so its received flag starts false. It is
        // registered with the system when the observer gets ON_CREATE.
        installReceiver = TaskPageWidgetInstallReceiver(installListener)
        activity.lifecycle.addObserver(installReceiver!!)
    }

    /**
     * Holds the receiver from the latest installWidget call. It is cleared in onDestroy only if it
     * still refers to that receiver.
     */
    @JvmField
    var installReceiver: TaskPageWidgetInstallReceiver? = null

    /**
     * Registered on ON_CREATE; an observer added after the activity is already created still gets
     * that event replayed by the lifecycle, so the receiver is registered with the system.
     */
    class TaskPageWidgetInstallReceiver(val installListener: WidgetInstallCallback) : BroadcastReceiver(), LifecycleObserver {
        /**
         * Per instance, so it guards only the broadcasts that reach this one receiver.
         */
        private var received = false

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreate(owner: LifecycleOwner) {
            if (owner is Context) {
                AppLogger.debug(TAG, "onCreate() called; addAction")
                val filter = IntentFilter()
                filter.addAction("action_create_task_page_appwidget")
                // From TIRAMISU on, the receiver is registered with RECEIVER_NOT_EXPORTED. Older
                // platforms use the two-argument overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) owner.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED) else owner.registerReceiver(this, filter)
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner) {
            if (owner is Context) {
                try {
                    AppLogger.debug(TAG, "onDestroy() called; unregisterReceiver")
                    owner.unregisterReceiver(this)
                } catch (e: Throwable) {
                    // 未注册等异常忽略
                }
            }
            // The identity check keeps a newer receiver, stored by a later installWidget call,
            // from being cleared when an older one is destroyed.
            if (installReceiver === this) {
                installReceiver = null
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            // The pin callback can arrive more than once for one receiver; the flag makes
            // onSuccess fire at most once per installWidget call.
            if (!received) {
                AppLogger.debug(TAG, "onReceive() called; 回调添加成功onInstallSuccess")
                // Set after the callback runs, so an exception thrown by onSuccess leaves the flag
                // false.
                installListener.onSuccess()
                received = true
            }
        }
    }

}
