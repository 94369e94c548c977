/*
 * Holds a countdown entry stored through LitePal: a title, target and remind dates, a background
 * ImageBean, repeat settings and a list of MomentBean notes. For repeating entries, getTargetDate
 * moves a stored repeat date forward by the interval in day, week, month or year steps (Gregorian
 * or lunar for months and years) until it is no longer in the past, then saves the record.
 * compareTo sorts by that result, so sorting repeating entries can advance and write them. The
 * image and the moment list are loaded from the database on first access and then cached in
 * fields.
 */
package com.dream.era.countdown.model;

import util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.helper.ImageBeanProvider;
import app.helper.AppLogger;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import lunar.LunarCalendar;

import app.countdown.CountDownDataHelper;

public class CountDownInfo extends LitePalSupport implements Comparable<CountDownInfo> {

    private static final String TAG = "CountDownInfo";

    private String mTitle;
    private Date mTargetDate;
    private Date mRemindDate;
    private ImageBean mImageBean;
    /**
     * Database row id of the background image; getImageBean loads the bean by this id when the
     * cached bean is null.
     */
    private long mImageBeanId;
    private boolean mIsLunar = false;
    private boolean mIsRepeat = false;
    private int mRepeatInterval = 0;
    /**
     * Compared literally against the four unit strings in getTargetDate; any other value leaves
     * the repeat date where it is.
     */
    private String mRepeatUnit;
    /**
     * Persisted next occurrence; mTargetDate keeps the date the user first chose.
     */
    private Date mRepeatTargetDate;

    // 冗余字段
    @Deprecated
    private int mImgKey;

    public CountDownInfo() {
    }

    public CountDownInfo(String title, Date target, Date remind, ImageBean imageBean) {
        mTitle = title;
        mTargetDate = target;
        mRemindDate = remind;
        mImageBean = imageBean;
    }

    /**
     * Equal dates compare as 0, so the order is consistent for the sort.
     */
    @Override
    public int compareTo(CountDownInfo countdownBean) {
        // 根据目标日期从小到大排序
        return Long.compare(getTargetDate().getTime(), countdownBean.getTargetDate().getTime());
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Date getTargetDate() {
        // 开启重复则根据重复配置计算目标日期
        if (isRepeat()) {
            // The first repeating call seeds the rolling date from the original target.
            if (mRepeatTargetDate == null) {
                mRepeatTargetDate = mTargetDate;
            }

            // A date that is not yet past returns at once, without any save.
            if (DateUtils.getDaysFromNow(mRepeatTargetDate) > -1) {
                return mRepeatTargetDate;
            }

            AppLogger.d(TAG, "\u4e3a\u5f00\u542f\u91cd\u590d");
            // Each branch loops until the date is no longer past, so a target many periods behind
            // is stepped through one interval at a time.
            if ("天".equals(mRepeatUnit)) {
                while (DateUtils.getDaysFromNow(mRepeatTargetDate) <= -1) {
                    // One day is 86,400,000 ms, so an interval of 3 adds 259,200,000 ms on each
                    // step.
                    long offset = 60L * 60 * 24 * 1000 * mRepeatInterval;
                    mRepeatTargetDate = new Date(mRepeatTargetDate.getTime() + offset);

                }
            } else if ("周".equals(mRepeatUnit)) {
                while (DateUtils.getDaysFromNow(mRepeatTargetDate) <= -1) {
                    // One week is 604,800,000 ms; an interval of 2 adds 1,209,600,000 ms on each
                    // step.
                    long offset = 60L * 60 * 24 * 7 * 1000 * mRepeatInterval;
                    mRepeatTargetDate = new Date(mRepeatTargetDate.getTime() + offset);
                }
            } else if ("月".equals(mRepeatUnit)) {
                AppLogger.d(TAG, "每月重复");
                if (!isLunar()) {
                    AppLogger.d(TAG, "每月重复，公历重复");
                    Calendar base = Calendar.getInstance();
                    // The day of month is taken from the original target, not from the rolling
                    // date, so a day clamped in a short month is restored later.
                    base.setTime(mTargetDate);
                    while (DateUtils.getDaysFromNow(mRepeatTargetDate) <= -1) {
                        // Calendar.add clamps the day of month, e.g. Jan 31 plus one month becomes
                        // Feb 28 or 29; the target's own day is taken back where the month has it.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(mRepeatTargetDate);
                        cal.add(Calendar.MONTH, mRepeatInterval);
                        cal.set(Calendar.DAY_OF_MONTH, Math.min(base.get(Calendar.DAY_OF_MONTH), cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        mRepeatTargetDate = cal.getTime();
                    }
                } else {
                    AppLogger.d(TAG, "每月重复，农历重复开始: " + System.currentTimeMillis());
                    while (DateUtils.getDaysFromNow(mRepeatTargetDate) <= -1) {
                        // Each step rebuilds the lunar calendar from the latest rolling date and
                        // adds the interval in lunar months.
                        LunarCalendar cal = new LunarCalendar(mRepeatTargetDate);
                        // 按农历月累加
                        cal.add(LunarCalendar.LUNAR_MONTH, mRepeatInterval);
                        cal.normalize();
                        mRepeatTargetDate = cal.getTime();
                    }
                    AppLogger.d(TAG, "每月重复，农历重复结束： " + System.currentTimeMillis());
                }
            } else if ("年".equals(mRepeatUnit)) {
                AppLogger.d(TAG, "每年重复");
                if (!isLunar()) {
                    AppLogger.d(TAG, "每年重复，公历重复");
                    while (DateUtils.getDaysFromNow(mRepeatTargetDate) <= -1) {
                        // 通过年相加的方式计算下一个目标日期
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(mRepeatTargetDate);
                        // Unlike the monthly branch, no day is taken back from the original, so a
                        // date moved by Calendar.add keeps whatever day it was clamped to.
                        cal.add(Calendar.YEAR, mRepeatInterval);
                        mRepeatTargetDate = cal.getTime();
                    }
                } else {
                    StringBuilder sb = new StringBuilder("\u6bcf\u5e74\u91cd\u590d\uff0c\u519c\u5386\u91cd\u590d\u5f00\u59cb: ");
                    sb.append(System.currentTimeMillis());
                    sb.append(", \u76ee\u6807\u65e5\u671f\uff1a");
                    sb.append(mRepeatTargetDate.getTime());
                    AppLogger.d(TAG, sb.toString());

                    while (DateUtils.getDaysFromNow(mRepeatTargetDate) <= -1) {
                        // Same pattern as the lunar monthly branch, stepping in lunar years.
                        LunarCalendar cal = new LunarCalendar(mRepeatTargetDate);
                        // 按农历年累加
                        cal.add(LunarCalendar.LUNAR_YEAR, mRepeatInterval);
                        cal.normalize();
                        mRepeatTargetDate = cal.getTime();

                        sb = new StringBuilder("pwt_\u6bcf\u5e74\u91cd\u590d\uff0cmRepeatTargetDate = ");
                        sb.append(DateUtils.formatDate(mRepeatTargetDate, true));
                        AppLogger.d(TAG, sb.toString());
                    }
                    sb = new StringBuilder("\u6bcf\u5e74\u91cd\u590d\uff0c\u519c\u5386\u91cd\u590d\u7ed3\u675f\uff1a ");
                    sb.append(System.currentTimeMillis());
                    AppLogger.d(TAG, sb.toString());
                }
            }
            // 更新存储
            save();

            // The save above stores the advanced date so later calls start from it; it runs only
            // when the date was past.
            return mRepeatTargetDate;
        }
        // Non-repeating entries always return the date as set.
        return mTargetDate;
    }

    /**
     * Gives the original target even when repeat is on, for editing the entry.
     */
    public Date getTargetDateIgnoreRepeat() {
        return mTargetDate;
    }

    public void setTargetDate(Date target) {
        mTargetDate = target;
    }

    public Date getRemindDate() {
        return mRemindDate;
    }

    public void setRemindDate(Date remind) {
        mRemindDate = remind;
    }

    public long getId() {
        return getBaseObjId();
    }

    public ImageBean getImageBean() {
        // The cached bean is reused after the first successful load; a null result is retried on
        // each call.
        if (mImageBean == null) {
            AppLogger.d(TAG, "getImageBean() \u7b2c\u4e00\u6b21\u4e3a\u7a7a\uff0c\u4ece\u6570\u636e\u5e93\u67e5\u8be2");
            // 第一次加载为null
            mImageBean = LitePal.find(ImageBean.class, mImageBeanId);

            // 兼容旧版本：按 mImgKey 查找图片并保存
            if (mImageBean == null && mImgKey > 0) {
                // Legacy entries have no image id but a key greater than 0; the key is matched
                // against the built-in background images.
                AppLogger.d(TAG, "getImageBean() \u517c\u5bb9\u65e7\u7248\u672c\u903b\u8f91");
                ImageBean found = null;
                List<ImageBean> images = ImageBeanProvider.getBackgroundImages();
                for (ImageBean image : images) {
                    if (image != null && image.getKey() == mImgKey) {
                        found = image;
                        break;
                    }
                }
                mImageBean = found;
                // Writes the entry back through the data helper whether or not a matching image
                // was found.
                CountDownDataHelper.Holder.INSTANCE.updateInfo(this);
            }
        }
        return mImageBean;
    }

    public void setImageBean(ImageBean imageBean) {
        mImageBean = imageBean;
    }

    public long getImageBeanId() {
        return mImageBeanId;
    }

    public void setImageBeanId(long id) {
        // A changed id reloads the bean at once so getImageBean does not return the old cached
        // image.
        if (id != mImageBeanId) {
            // 更新图片
            AppLogger.d(TAG, "setImageBeanId() \u53d1\u751f\u53d8\u5316\uff0c\u66f4\u65b0\u56fe\u7247 newID " + id);
            mImageBeanId = id;
            mImageBean = LitePal.find(ImageBean.class, mImageBeanId);
        }
        mImageBeanId = id;
    }

    public boolean isRepeat() {
        return mIsRepeat;
    }

    public void setRepeat(boolean repeat) {
        mIsRepeat = repeat;
    }

    public String getRepeatUnit() {
        return mRepeatUnit;
    }

    public void setRepeatUnit(String unit) {
        mRepeatUnit = unit;
    }

    public boolean isLunar() {
        return mIsLunar;
    }

    public void setLunar(boolean isLunar) {
        mIsLunar = isLunar;
    }

    public int getRepeatInterval() {
        return mRepeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        mRepeatInterval = repeatInterval;
    }

    public Date getRepeatTargetDate() {
        return mRepeatTargetDate;
    }

    public void setRepeatTargetDate(Date repeatTargetDate) {
        mRepeatTargetDate = repeatTargetDate;
    }

    @Deprecated
    public void setImgKey(int key) {
        mImgKey = key;
    }

    @Deprecated
    public int getImgKey() {
        return mImgKey;
    }

    private List<MomentBean> mMomentBeans = null;

    public List<MomentBean> getMomentBeans() {
        if (mMomentBeans == null) {
            AppLogger.d(TAG, "getMomentBeans() \u7b2c\u4e00\u6b21\u4e3a\u7a7a\uff0c\u4ece\u6570\u636e\u5e93\u67e5\u8be2");
            // Moments are linked by their countdown_id column holding this entry's LitePal base
            // id.
            mMomentBeans = LitePal.where("countdown_id=?", String.valueOf(getBaseObjId())).find(MomentBean.class);
        }
        // An empty list replaces a null result, so callers can add to it directly.
        if (mMomentBeans == null) {
            mMomentBeans = new ArrayList<>();
        }
        return mMomentBeans;
    }

    public void setMomentBeans(List<MomentBean> momentBeans) {
        this.mMomentBeans = momentBeans;
    }

    public void addMoment(MomentBean momentBean) {
        if (momentBean != null) {
            // 更新 momentBean 的外键
            momentBean.setCountdown_id(getBaseObjId());
            // The foreign key is set before saving so the query in getMomentBeans finds this
            // moment.
            momentBean.save();

            getMomentBeans().add(momentBean);

            // Adds to the cached list as well, so the in-memory list matches the stored rows
            // without a new query.
            save();
        }
    }

    public void removeMoment(int index) {
        List<MomentBean> beans = getMomentBeans();
        // An index outside the list is ignored.
        if (index >= 0 && index < beans.size()) {
            MomentBean momentBean = beans.get(index);
            removeMoment(momentBean);
        }
    }

    public void removeMoment(MomentBean momentBean) {
        if (momentBean != null) {
            // Removes from the cached list first, then deletes the row and saves this entry.
            getMomentBeans().remove(momentBean);
            momentBean.delete();

            save();
        }
    }
}
