/*
 * Stores an app widget's settings with LitePal: its type, app widget id, text colour, blur image
 * path, and links to one ImageBean and one CountDownInfo, each kept both as an object and as a
 * stored id. createWidget builds, fills and saves a new row. checkEnsureData fills a missing
 * background or countdown with defaults, saving a new image first so its id is known. delete
 * unlinks the countdown, removes a local-path image and then drops the widget row.
 */
package com.dream.era.countdown.model;

import item.ListItem;

import org.litepal.crud.LitePalSupport;

import app.countdown.CountDownDataHelper;

public class WidgetBean extends LitePalSupport implements ListItem {
	private static final String TAG = "WidgetBean";

	private boolean mIsAdded = false;

	/**
	 * Each link is held twice, as the object for use in code and as an id column for storage. The
	 * setters do not keep the two in step, so callers set both, as checkEnsureData does.
	 */
	private ImageBean mImageBean;
	private long mImageBeanId;

	private CountDownInfo mCountDownInfo;
	private long mCountDownInfoId;

	private int mAppWidgetId;

	/**
	 * Text colour as a #AARRGGBB string; the default is opaque white.
	 */
	private String mTextColorStr = "#FFFFFFFF";

	private int mWidgetType = WidgetType.TYPE_3_3;
	private String mBlurImagePathName;

	public WidgetBean() {

	}

	/**
	 * The type is set before checkEnsureData because the type picks the default background. The
	 * widget is saved last, after its image row exists.
	 */
	public static WidgetBean createWidget(int widgetType) {
		WidgetBean widget = new WidgetBean();
		widget.setWidgetType(widgetType);

		checkEnsureData(widget);

		widget.save();

		return widget;
	}

	/**
	 * Null input is ignored. Links that are already set are left alone, so calling this again on a
	 * filled widget changes nothing.
	 */
	public static void checkEnsureData(WidgetBean widgetBean) {
		if (widgetBean == null) {
			return;
		}

		if (widgetBean.getImageBean() == null) {
			ImageBean imageBean = null;
			// TYPE_3_3 gets the 3x3 default drawable; every other type gets a 3x1 image built with
			// a colour string.
			if (widgetBean.getWidgetType() == WidgetType.TYPE_3_3) {
				imageBean = new ImageBean(BgImageScene.BG_3X3, com.dream.era.countdown.R.drawable.widget_bg_default_3x3);
			} else {
				imageBean = new ImageBean(BgImageScene.BG_3X1, 20101, "#5480DE");
			}

			imageBean.save();

			widgetBean.setImageBean(imageBean);
			widgetBean.setImageBeanId(imageBean.getId());
		}

		if (widgetBean.getCountDownInfo() == null) {
			// The countdown at position 0 of the shared helper is the default. When there is none,
			// an early-bird countdown is created and added, then read back from position 0, so the
			// widget links to the object the helper holds.
			CountDownDataHelper countdownHelper = CountDownDataHelper.Holder.INSTANCE;
			CountDownInfo earlyBirdInfo = countdownHelper.getCountDown(0);
			if (earlyBirdInfo == null) {
				// 如果早鸟不存在，创建并加入容器
				earlyBirdInfo
					= countdownHelper.createEarlyBirdInfo();
				countdownHelper.addInfo(earlyBirdInfo);
				earlyBirdInfo = countdownHelper.getCountDown(0);
			}

			widgetBean.setCountDownInfo(earlyBirdInfo);
			widgetBean.setCountDownInfoId(earlyBirdInfo.getId());
		}
	}

	public WidgetBean(int widgetType) {
		mWidgetType = widgetType;
	}

	public int getAppWidgetId() {
		return mAppWidgetId;
	}

	public void setAppWidgetId(int appWidgetId) {
		mAppWidgetId = appWidgetId;
	}

	public long getId() {
		return getBaseObjId();
	}

	public String getTextColorStr() {
		return mTextColorStr;
	}

	public void setTextColorStr(String textColorStr) {
		mTextColorStr = textColorStr;
	}

	public int getWidgetType() {
		return mWidgetType;
	}

	public void setWidgetType(int widgetType) {
		mWidgetType = widgetType;
	}

	public boolean isAdded() {
		return mIsAdded;
	}

	public void setAdded(boolean added) {
		mIsAdded = added;
	}

	public String getBlurImagePathName() {
		return mBlurImagePathName;
	}

	public void setBlurImagePathName(String blurImagePathName) {
		mBlurImagePathName = blurImagePathName;
	}

	public ImageBean getImageBean() {
		return mImageBean;
	}

	public void setImageBean(ImageBean imageBean) {
		mImageBean = imageBean;
	}

	public CountDownInfo getCountDownInfo() {
		return mCountDownInfo;
	}

	public void setCountDownInfo(CountDownInfo countDownInfo) {
		mCountDownInfo = countDownInfo;
	}

	public long getCountDownInfoId() {
		return mCountDownInfoId;
	}

	public void setCountDownInfoId(long countDownInfoId) {
		mCountDownInfoId = countDownInfoId;
	}

	public long getImageBeanId() {
		return mImageBeanId;
	}

	public void setImageBeanId(long imageBeanId) {
		mImageBeanId = imageBeanId;
	}

	@Override
	public int viewType() {
		// Every widget reports the same view type.
		return 20;
	}

	@Override
	public int delete() {
		// The countdown link is cleared and saved before the row is deleted. Only LOCAL_PATH
		// backgrounds are deleted with the widget; resource and colour images stay.
		setCountDownInfo(null);

		if (getImageBean() != null) {
			if (getImageBean().getType() == BgImageType.LOCAL_PATH) {
				getImageBean().delete();
			}
		}

		save();

		return super.delete();
	}
}
