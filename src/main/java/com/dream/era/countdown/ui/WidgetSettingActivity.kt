/*
 * Configures one home-screen countdown widget. It finds the widget's saved WidgetBean by the type
 * and id in the launching intent, or creates a default one, and shows a live preview. Controls for
 * text colour, background colour or image, opacity, blur and the chosen countdown edit working
 * copies (imageBean, countDownInfo and the text colour on widgetBean), and each change calls
 * refreshPreview to redraw from them. Save persists the image and countdown first. It then either
 * saves the widget and finishes, or, for a blurred image background, starts a Glide load whose
 * target completes the save. afterInit relies on the views that initViews assigns.
 */
package com.dream.era.countdown.ui

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemAdapter
import app.adapter.SpaceItemDecoration
import click.SafeClickListener
import app.dialog.WidgetSelectDialog
import app.handler.WidgetBgHandler
import app.helper.AppLogger
import app.helper.BitmapLoader
import app.helper.BitmapTargetAlt as BlurPathTarget
import app.helper.BitmapTarget as BlurResTarget
import app.helper.ToastCompat
import app.helper.UIUtils
import item.ListItem
import app.item.WidgetCallback
import base.BaseActivity
import app.listeners.WidgetImageResultCallback
import app.listeners.WidgetSaveCallback
import app.picker.ImagePicker
import app.select.ItemSelectListener
import widget.WidgetRepo
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.dream.era.countdown.R
import com.dream.era.countdown.cdd.WidgetUtils
import com.dream.era.countdown.model.BgImageScene
import com.dream.era.countdown.model.BgImageType
import com.dream.era.countdown.model.CountDownInfo
import com.dream.era.countdown.model.ImageBean
import com.dream.era.countdown.model.WidgetBean
import com.dream.era.countdown.model.WidgetType
import com.dream.era.countdown.ui.view.ColorSelectorView
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Implements ItemSelectListener so that picks in the background list arrive in onItemSelect.
 */
class WidgetSettingActivity : BaseActivity(), ItemSelectListener<ListItem> {

    /**
     * Companion state is shared by every instance of the activity, so each afterInit must reset
     * what it reuses.
     */
    companion object {

        @JvmField
        var colorList: MutableList<String> = ArrayList()
        @JvmField
        var bgHandlers: HashMap<Int, WidgetCallback> = HashMap()

        init {
            // Only key 1 is registered, and afterInit and onItemSelect both read it with !!, so
            // this entry must exist before either runs.
            bgHandlers[1] = WidgetBgHandler()
        }
    }

    lateinit var previewContainer: RelativeLayout

    lateinit var closeButton: ImageView

    lateinit var textColorSelector: ColorSelectorView
    lateinit var bgColorSelector: ColorSelectorView

    lateinit var alphaLabel: TextView
    lateinit var alphaSeekBar: SeekBar

    lateinit var blurLabel: TextView
    lateinit var blurSeekBar: SeekBar

    lateinit var saveButton: TextView

    lateinit var sizeButton: TextView

    /**
     * countDownInfo and imageBean are working copies that the controls change. They are written
     * back into widgetBean only when Save is pressed.
     */
    lateinit var countDownInfo: CountDownInfo
    lateinit var imageBean: ImageBean
    /**
     * Nullable only until afterInit validates it; afterInit finishes the activity when it stays
     * null, so later code dereferences it with !!.
     */
    var widgetBean: WidgetBean? = null

    /**
     * Inflated in afterInit only for TYPE_3_3 or TYPE_3_1, and redrawn by refreshPreview.
     */
    var previewView: View? = null


    lateinit var bgRecyclerView: RecyclerView

    lateinit var titleContainer: RelativeLayout
    lateinit var titleText: TextView

    lateinit var bgAdapter: ItemAdapter

    /**
     * Background choices for the list, rebuilt in afterInit according to the widget type.
     */
    var imageBeans: MutableList<ImageBean> = ArrayList()

    override fun getLayoutId() = R.layout.activity_widget_setting

    override fun initViews() {

        previewContainer = findViewById(R.id.widgets_preview_container)

        closeButton = findViewById(R.id.widget_setting_close)

        textColorSelector = findViewById(R.id.widget_setting_text_colors)
        bgColorSelector = findViewById(R.id.widget_setting_bg_colors)

        alphaLabel = findViewById(R.id.widget_setting_bg_alpha_tips)
        alphaSeekBar = findViewById(R.id.widget_setting_bg_alpha)

        blurLabel = findViewById(R.id.widget_setting_bg_blur_tips)
        blurSeekBar = findViewById(R.id.widget_setting_bg_blur)

        saveButton = findViewById(R.id.widget_setting_save)

        sizeButton = findViewById(R.id.widget_setting_size)

        bgRecyclerView = findViewById(R.id.widget_setting_bg_recycler_view)

        titleContainer = findViewById(R.id.widget_setting_title_container)
        titleText = findViewById(R.id.widget_setting_bg_title)
    }

    override fun afterInit() {

        // Both extras default to -1 when absent, and the creation branch below requires each to be
        // positive.
        val widgetType = intent.getIntExtra("key_widget_type", -1)

        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)

        // Looks up an existing widget first. A default is built only for positive type and id; for
        // example, a missing type (-1) leaves it null and the activity finishes.
        widgetBean = WidgetRepo.Holder.INSTANCE.findWidget(widgetType, appWidgetId)
        if (widgetBean == null && widgetType > 0 && appWidgetId > 0) {
            AppLogger.d("WidgetSettingActivity", "initView() 生成一个默认的数据；" + " widgetType = " + widgetType)
            widgetBean = WidgetBean.createWidget(widgetType).apply { setAppWidgetId(appWidgetId) }
        }

        // All later code assumes the widget, its countdown and its image are non-null, so any
        // missing part ends the screen here.
        if (widgetBean == null || widgetBean!!.countDownInfo == null || widgetBean!!.imageBean == null) {
            AppLogger.d("WidgetSettingActivity", "initView() 数据异常，finish")
            finish()
            return
        }

        WidgetBean.checkEnsureData(widgetBean)

        countDownInfo = widgetBean!!.countDownInfo
        imageBean = widgetBean!!.imageBean

        // Reset because colorList is static and survives earlier visits.
        colorList.clear()
        colorList.add("#FFFFFFFF")
        colorList.add("#FF000000")

        colorList.add("#FFF6D4E6")
        colorList.add("#FF007CDB")

        colorList.add("#FFDC5048")
        colorList.add("#FFE7AD46")

        colorList.add("#FF8AE752")
        colorList.add("#FF5793EF")

        colorList.add("#FF7130E8")
        colorList.add("#FFDB3992")

        // From here on, entries give six hex digits with no alpha pair, unlike the first ten.
        colorList.add("#C19BD1")
        colorList.add("#A7D9CE")

        colorList.add("#00B38C")
        colorList.add("#5480DE")

        colorList.add("#7489B5")
        colorList.add("#D9B6D6")

        colorList.add("#C6F5C9")
        colorList.add("#D48881")

        colorList.add("#997429")

        textColorSelector.setColorList(colorList)

        bgColorSelector.setColorList(colorList)

        // Opacity is stored as the bar value itself, while blur is stored as a fraction shown in
        // hundredths; for example, bgBlur 0.35 puts the blur bar at 35.
        alphaSeekBar.progress = imageBean.bgAlpha
        alphaLabel.text = String.format(resources.getString(R.string.str_widget_bg_alpha), imageBean.bgAlpha)

        blurSeekBar.progress = (100 * imageBean.bgBlur).toInt()
        blurLabel.text = String.format(resources.getString(R.string.str_widget_bg_blur), (100 * imageBean.bgBlur).toInt())

        // The false argument is passed with the initial colour, before any listener is attached.
        textColorSelector.selectColor(widgetBean!!.textColorStr, false)

        textColorSelector.setSelectorListener(object : ColorSelectorView.SelectorListener {
            override fun notifyColor(colorStr: String) {
                // The selector reports the chosen colour's hex string, stored as the widget's
                // text colour.
                widgetBean!!.textColorStr = colorStr

                refreshPreview()
            }
        })

        bgColorSelector.setSelectorListener(object : ColorSelectorView.SelectorListener {
            // A new bean replaces any image background, and the bar values are copied into it so
            // the preview keeps the opacity and blur the user set.
            override fun notifyColor(colorStr: String) {
                // The chosen colour becomes a colour background, keeping the opacity and blur
                // shown on the bars.
                imageBean = ImageBean(imageBean.scene, 0, colorStr)
                imageBean.bgAlpha = alphaSeekBar.progress
                imageBean.bgBlur = blurSeekBar.progress / 100.0f

                refreshPreview()
            }
        })

        // Attached after the bar's progress was set above, so that initial value does not fire
        // this listener or a redraw.
        alphaSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(mSeekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Applied on every step of the drag, so the label and preview follow the thumb
                // continuously.
                imageBean.bgAlpha = progress
                alphaLabel.text = String.format(resources.getString(R.string.str_widget_bg_alpha), progress)

                refreshPreview()
            }

            override fun onStartTrackingTouch(mSeekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(mSeekBar: SeekBar) {

            }
        })

        // Blur is applied only when the drag stops, so the label and preview change once per drag
        // rather than on every step.
        blurSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(mSeekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(mSeekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(mSeekBar: SeekBar) {

                // Progress is scaled to a fraction; for example, 40 becomes 0.4.
                imageBean.bgBlur = mSeekBar.progress / 100.0f
                blurLabel.text = String.format(resources.getString(R.string.str_widget_bg_blur), mSeekBar.progress)

                refreshPreview()
            }
        })

        saveButton.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {

                // The image and countdown are saved before their ids are copied, so widgetBean
                // points at the stored records.
                imageBean.save()
                widgetBean!!.imageBean = imageBean
                widgetBean!!.imageBeanId = imageBean.id

                countDownInfo.save()
                widgetBean!!.countDownInfo = countDownInfo
                widgetBean!!.countDownInfoId = countDownInfo.id

                // Only image backgrounds with a blur above zero go through the bitmap load. Colour
                // backgrounds and unblurred images are saved directly below.
                if (imageBean.bgBlur > 0 && imageBean.type != BgImageType.COLOR_STR) {

                    // Exactly one source is filled in from the image type: a local path or a
                    // drawable resource id.
                    var path: String? = ""
                    var resId = 0
                    if (imageBean.type == BgImageType.LOCAL_PATH) {
                        path = imageBean.localPath
                    } else if (imageBean.type == BgImageType.RES_ID) {
                        resId = imageBean.bgResId
                    }

                    // Blur the background image; the target finishes saving once the bitmap is ready
                    val blur = imageBean.bgBlur
                    // Width and height both take the value getWidgetSize returns for this widget
                    // type.
                    val width = BitmapLoader.getWidgetSize(this@WidgetSettingActivity, widgetBean!!.widgetType)
                    val height = BitmapLoader.getWidgetSize(this@WidgetSettingActivity, widgetBean!!.widgetType)
                    val callback = WidgetSaveCallback(this@WidgetSettingActivity)
                    val cornerType = RoundedCornersTransformation.CornerType.ALL
                    // With neither a resource nor a path, this only logs. The widget is not saved
                    // and the activity stays open.
                    if (resId <= 0 && TextUtils.isEmpty(path)) {
                        AppLogger.d("ImageUtils", "blurImage() 参数异常；return")
                    } else {
                        // The blur fraction maps to a radius of up to 20, with a floor of 1; for
                        // example, 0.4 gives 8, and 0.03 gives 0, which is raised to 1.
                        var radius = (blur * 20.0f).toInt()
                        if (radius <= 1) {
                            radius = 1
                        }
                        val request: RequestBuilder<Bitmap>
                        val target: CustomTarget<Bitmap>
                        // A resource id takes precedence over a path when both are set.
                        if (resId > 0) {
                            // The memory cache is skipped, and the bitmap is centre-cropped to the
                            // override size. The same radius drives both the blur and the corner
                            // rounding, with sampling 1.
                            request = Glide.with(this@WidgetSettingActivity).asBitmap().load(resId).dontAnimate().centerCrop().skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).apply(RequestOptions().override(width, height))
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(BlurTransformation(radius, 1), RoundedCornersTransformation(radius, 0, cornerType))))
                            target = BlurResTarget(callback)
                        } else {
                            if (TextUtils.isEmpty(path)) {
                                return
                            }
                            val builder = Glide.with(this@WidgetSettingActivity).asBitmap().load(path)
                            request = builder.dontAnimate().centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).apply(RequestOptions().override(width, height))
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(BlurTransformation(radius, 1), RoundedCornersTransformation(radius, 0, cornerType))))
                            target = BlurPathTarget(callback)
                        }
                        // The load is asynchronous, so the click returns at once. The rest of the
                        // save is left to the target and WidgetSaveCallback.
                        request.into(target)
                    }

                } else {

                    // Persists the widget, then asks the repository to update by type and id,
                    // shows a toast and closes the screen.
                    widgetBean!!.save()

                    WidgetRepo.Holder.INSTANCE.update(widgetBean!!.widgetType, widgetBean!!.appWidgetId)

                    ToastCompat.makeToast(this@WidgetSettingActivity, "保存成功!", Toast.LENGTH_SHORT).show()

                    finish()
                }
            }
        })

        closeButton.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                finish()
            }
        })

        sizeButton.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {

                // Crop sizes match the preview's dp sizes: 180x180 for 3x3 and 180x60 for 3x1. Any
                // other type passes 0 and 0.
                var cropWidth = 0
                var cropHeight = 0

                if (widgetBean!!.widgetType == WidgetType.TYPE_3_3) {
                    cropWidth = 180
                    cropHeight = 180
                } else if (widgetBean!!.widgetType == WidgetType.TYPE_3_1) {
                    cropWidth = 180
                    cropHeight = 60
                }

                // The picked image is delivered to WidgetImageResultCallback, not to this method.
                ImagePicker.Holder.INSTANCE.pickImage(this@WidgetSettingActivity, cropWidth, cropHeight, WidgetImageResultCallback(this@WidgetSettingActivity))
            }
        })

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        bgRecyclerView.layoutManager = linearLayoutManager

        // Passes -1 as the position to the shared handler before the list is built.
        bgHandlers[1]!!.updateSelection(-1, this@WidgetSettingActivity)

        // The 3x3 list holds 14 drawable backgrounds followed by 11 colour entries. Every other
        // type gets only the 11 colour entries, tagged BG_3X1.
        if (widgetBean!!.widgetType == WidgetType.TYPE_3_3) {

            imageBeans = ArrayList()
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_s1))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_s2))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_s3))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_s4))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_s5))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_s6))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_s7))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_bd_1))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_bd_2))

            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_1))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_2))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_3))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_4))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, R.drawable.widget_bg_5))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, 20100, "#FFF6D4E6"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, 20101, "#C19BD1"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, 20102, "#A7D9CE"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, 20103, "#00B38C"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, 20104, "#5480DE"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, 20105, "#7489B5"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, 20106, "#D9B6D6"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, 20107, "#C6F5C9"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, 20108, "#D48881"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, 20109, "#997429"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X3, 20110, "#FFFFFF"))

        } else {

            imageBeans = ArrayList()
            imageBeans.add(ImageBean(BgImageScene.BG_3X1, 20100, "#FFF6D4E6"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X1, 20101, "#C19BD1"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X1, 20102, "#A7D9CE"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X1, 20103, "#00B38C"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X1, 20104, "#5480DE"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X1, 20105, "#7489B5"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X1, 20106, "#D9B6D6"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X1, 20107, "#C6F5C9"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X1, 20108, "#D48881"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X1, 20109, "#997429"))
            imageBeans.add(ImageBean(BgImageScene.BG_3X1, 20110, "#FFFFFF"))
        }

        // The adapter receives the shared handler map together with the list built above.
        bgAdapter = ItemAdapter(this, bgHandlers, imageBeans)

        bgRecyclerView.adapter = bgAdapter

        bgRecyclerView.addItemDecoration(SpaceItemDecoration(5))

        if (widgetBean != null) {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            if (widgetBean!!.widgetType == WidgetType.TYPE_3_3) {

                previewView = inflater.inflate(R.layout.widget_3_3, null)
                // The preview is sized in dp and converted to pixels: 180x180 for 3x3, or 180x60
                // for 3x1.
                previewView!!.layoutParams = RelativeLayout.LayoutParams(UIUtils.dpToPx(this, 180f).toInt(), UIUtils.dpToPx(this, 180f).toInt())
                // The first draw uses the stored widget. Later redraws go through refreshPreview
                // with the working copies.
                WidgetUtils.renderWidget(this, previewView, widgetBean!!)

            } else if (widgetBean!!.widgetType == WidgetType.TYPE_3_1) {

                previewView = inflater.inflate(R.layout.widget_3_1, null)
                previewView!!.layoutParams = RelativeLayout.LayoutParams(UIUtils.dpToPx(this, 180f).toInt(), UIUtils.dpToPx(this, 60f).toInt())
                WidgetUtils.renderWidget(this, previewView, widgetBean!!)
            }
        }

        previewContainer.addView(previewView)

        // The empty-string prefix makes a null title show as the text "null".
        titleText.text = "" + countDownInfo.title

        titleContainer.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The dialog is given the current countdown id. Picking another replaces the
                // working countDownInfo, which Save later persists.
                WidgetSelectDialog(this@WidgetSettingActivity, countDownInfo.id, object : WidgetSelectDialog.WidgetSelectListener {
                    override fun onItemSelected(info: CountDownInfo) {
                        countDownInfo = info
                        refreshPreview()
                    }
                }).show()
            }
        })
    }

    /**
     * Reports the newly chosen background entry and the position selected before it.
     */
    override fun onItemSelect(lastSelectType: Int, lastSelectPosition: Int, item: ListItem?) {

        AppLogger.d("WidgetSettingActivity", "onItemSelect() called;")

        if (item is ImageBean) {

            // The list's own bean becomes the working image, so later opacity or blur edits change
            // that list entry. Blur is taken from the bar, but opacity is not.
            imageBean = item
            imageBean.bgBlur = blurSeekBar.progress / 100.0f

            // Passes the previous position to the shared handler, then redraws the whole list.
            bgHandlers[1]!!.updateSelection(lastSelectPosition, this@WidgetSettingActivity)

            bgAdapter.notifyDataSetChanged()

            refreshPreview()
        }
    }

    /**
     * Clicks are only logged; selection is handled by onItemSelect.
     */
    override fun onItemClick(item: ListItem?) {

        AppLogger.d("WidgetSettingActivity", "onItemClick() called;")

    }

    /**
     * Redraws the title and preview from widgetBean plus the working countdown and image, so
     * unsaved edits appear without touching storage.
     */
    fun refreshPreview() {

        titleText.text = "" + countDownInfo.title

        WidgetUtils.renderWidgetView(this, previewView, widgetBean, countDownInfo, imageBean)
    }
}
