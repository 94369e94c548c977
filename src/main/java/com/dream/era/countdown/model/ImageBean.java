/*
 * Describes one background: a solid colour string, a drawable resource id or a local image file,
 * with a layout scene, a key, alpha and blur level. It is stored through LitePal, passed between
 * components as a Parcelable and shown in lists as a ListItem. applyImage draws it into an
 * ImageView, loading images through Glide and blurring only when a blur level is set, while a
 * colour background is set directly. delete also removes the local file when the type is a local
 * path.
 */
package com.dream.era.countdown.model;

import android.content.ContentValues;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dream.era.countdown.R;
import com.dream.era.countdown.app.XBApplication;

import item.ListItem;

import jp.wasabeef.glide.transformations.BlurTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import app.helper.AppLogger;
import app.helper.UIUtils;

import org.litepal.crud.LitePalSupport;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageBean extends LitePalSupport implements Parcelable, ListItem {

    private static final String TAG = "ImageBean";

    /**
     * A bean made with the no-argument constructor is a colour background using the default colour
     * string below.
     */
    private int mType = BgImageType.COLOR_STR;
    private int mScene = BgImageScene.BG_FULL;
    /**
     * Matched against CountDownInfo's legacy image key; only keys above 0 are looked up there.
     */
    private int mKey;
    private int mBgResId;
    private String mColorStr = "#FFF6D4E6";
    /* 背景透明度 0 - 100 */
    private int mBGAlpha = 100;
    /* 背景模糊度 0~1.0f */
    private float mBGBlur = 0f;
    /**
     * Used only when the type is LOCAL_PATH; delete removes this file.
     */
    private String mLocalPath;

    public ImageBean() {
    }

    // 资源ID
    public ImageBean(int scene, int resId) {
        // Leaves mKey at 0, so this bean is never found by the legacy key lookup.
        mScene = scene;
        mBgResId = resId;
        mType = BgImageType.RES_ID;
    }

    // 颜色
    public ImageBean(int scene, int key, String color) {
        mScene = scene;
        mKey = key;
        mColorStr = color;
        mType = BgImageType.COLOR_STR;
    }

    // 资源ID带有 key
    public ImageBean(int scene, int key, int resId) {
        mScene = scene;
        mKey = key;
        mBgResId = resId;
        mType = BgImageType.RES_ID;
    }

    // 本地路径
    public ImageBean(int scene, String localPath) {
        mScene = scene;
        mLocalPath = localPath;
        mType = BgImageType.LOCAL_PATH;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other mixes up fields.
     */
    public ImageBean(Parcel in) {
        mType = in.readInt();
        mScene = in.readInt();
        mKey = in.readInt();
        mBgResId = in.readInt();
        mColorStr = in.readString();
        mBGAlpha = in.readInt();
        mBGBlur = in.readFloat();
        mLocalPath = in.readString();
    }

    /**
     * Lets Android rebuild an ImageBean from a Parcel through the Parcel constructor.
     */
    public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
        @Override
        public ImageBean createFromParcel(Parcel in) {
            return new ImageBean(in);
        }

        @Override
        public ImageBean[] newArray(int size) {
            return new ImageBean[size];
        }
    };

    public int getScene() {
        return mScene;
    }

    public void setScene(int scene) {
        mScene = scene;
    }

    public int getKey() {
        return mKey;
    }

    public void setKey(int key) {
        mKey = key;
    }

    public int getBgResId() {
        return mBgResId;
    }

    public void setBgResId(int bgResId) {
        mBgResId = bgResId;
    }

    public String getColorStr() {
        return mColorStr;
    }

    public void setColorStr(String colorStr) {
        mColorStr = colorStr;
    }

    public int getBGAlpha() {
        return mBGAlpha;
    }

    public void setBGAlpha(int bgAlpha) {
        mBGAlpha = bgAlpha;
    }

    public float getBGBlur() {
        return mBGBlur;
    }

    public void setBGBlur(float bgBlur) {
        mBGBlur = bgBlur;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: type, scene, key, resource id, colour, alpha,
        // blur, path.
        dest.writeInt(mType);
        dest.writeInt(mScene);
        dest.writeInt(mKey);
        dest.writeInt(mBgResId);
        dest.writeString(mColorStr);
        dest.writeInt(mBGAlpha);
        dest.writeFloat(mBGBlur);
        dest.writeString(mLocalPath);
    }

    @Override
    public int viewType() {
        return 1;
    }

    public long getId() {
        return this.getBaseObjId();
    }

    @Override
    public int delete() {
        // Only local-path images own a file; resource and colour beans just delete their row.
        if (mType == BgImageType.LOCAL_PATH) {
            AppLogger.d(TAG, "delete() \u5220\u9664\u672c\u5730\u8def\u5f84\u6587\u4ef6");
            String path = getLocalPath();
            if (!TextUtils.isEmpty(path)) {
                try {
                    File file = new File(path);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                } catch (Throwable e) {
                    // A failure while deleting the file is logged and the row is still deleted
                    // below.
                    AppLogger.error(ContentValues.TAG, e.getLocalizedMessage(), e);
                }
            }
        }
        return super.delete();
    }

    public void applyImage(ImageView targetView) {
        // Defaults to the screen size as the decode size.
        applyImage(targetView, UIUtils.getScreenWidth(XBApplication.instance, true), UIUtils.getScreenHeight(XBApplication.instance));
    }

    public void applyImage(ImageView targetView, int bgWidth, int bgHeight) {
        // A null view does nothing.
        if (targetView != null) {
            if (mType == BgImageType.RES_ID || mType == BgImageType.LOCAL_PATH) {
                // Blur level 0 to 1 maps to a radius up to 20, with a floor of 1: 0.5 gives 10,
                // 0.04 gives 0 and is raised to 1.
                int blurRadius = (int) (20 * getBGBlur());
                if (blurRadius <= 1) {
                    blurRadius = 1;
                }
                // Only a set blur level blurs, as in WidgetUtils.
                if (getBGBlur() > 0) {
                    // A dark background shows behind the transparent placeholder while Glide
                    // loads.
                    targetView.setBackgroundColor(XBApplication.instance.getResources().getColor(R.color.black_5));
                    if (mType == BgImageType.RES_ID) {
                        // Bypasses Glide's memory cache but keeps the result on disk, decoded to
                        // bgWidth by bgHeight and cropped to fill the view.
                        Glide.with(XBApplication.instance)
                                .load(mBgResId)
                                .dontAnimate()
                                .centerCrop()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(XBApplication.instance.getDrawable(R.drawable.transparent_bg))
                                .apply(new RequestOptions().override(bgWidth, bgHeight))
                                .apply(RequestOptions.bitmapTransform(new BlurTransformation(blurRadius, 1)))
                                .into(targetView);
                    } else {
                        Glide.with(XBApplication.instance)
                                .load(mLocalPath)
                                .dontAnimate()
                                .centerCrop()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(XBApplication.instance.getDrawable(R.drawable.transparent_bg))
                                .apply(new RequestOptions().override(bgWidth, bgHeight))
                                .apply(RequestOptions.bitmapTransform(new BlurTransformation(blurRadius, 1)))
                                .into(targetView);
                    }
                } else {
                    // Same loading as the blurred branch, without the blur transformation.
                    targetView.setBackgroundColor(XBApplication.instance.getResources().getColor(R.color.black_5));
                    if (mType == BgImageType.RES_ID) {
                        Glide.with(XBApplication.instance)
                                .load(mBgResId)
                                .dontAnimate()
                                .centerCrop()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(XBApplication.instance.getDrawable(R.drawable.transparent_bg))
                                .apply(new RequestOptions().override(bgWidth, bgHeight))
                                .into(targetView);
                    } else {
                        Glide.with(XBApplication.instance)
                                .load(mLocalPath)
                                .dontAnimate()
                                .centerCrop()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(XBApplication.instance.getDrawable(R.drawable.transparent_bg))
                                .apply(new RequestOptions().override(bgWidth, bgHeight))
                                .into(targetView);
                    }
                }
            } else if (mType == BgImageType.COLOR_STR) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                targetView.setBackgroundColor(Color.parseColor(mColorStr));
                // Clears any image loaded earlier so the colour background shows.
                targetView.setImageDrawable(null);
            }
        }
    }
}
