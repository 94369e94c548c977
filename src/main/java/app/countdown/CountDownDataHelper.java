/*
 * Keeps the in-memory list of countdown entries in step with the LitePal database, and holds the
 * id of the pinned entry in SharedPreferences. The single instance is built lazily through Holder.
 * The constructor loads every stored entry and seeds default entries on first use, then sorts the
 * list and reads the pinned id. addInfo, updateInfo and delete each write to the database first
 * and then re-sort or remove from the list. After that they post UpdateInfoEvent so the main list
 * refreshes, and updateInfo and delete also refresh the home-screen widgets.
 */
package app.countdown;

import android.content.SharedPreferences;

import com.dream.era.countdown.R;
import com.dream.era.countdown.event.UpdateInfoEvent;
import com.dream.era.countdown.model.BgImageScene;
import com.dream.era.countdown.model.CountDownInfo;
import com.dream.era.countdown.model.ImageBean;
import com.dream.era.countdown.model.MomentBean;

import app.helper.AppLogger;
import app.helper.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import util.DateUtils;
import widget.WidgetRepo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.litepal.LitePal;

public class CountDownDataHelper {
    /**
     * Shared list that the UI reads; sortInfos, addInfo and delete change it while holding this
     * object's lock.
     */
    public List<CountDownInfo> countDowns = new LinkedList<>();
    // 置顶倒数日的id
    public long topId = 0;

    /**
     * The JVM builds INSTANCE only when Holder is first touched, so the database load in the
     * constructor runs once and only when needed.
     */
    public static final class Holder {
        public static final CountDownDataHelper INSTANCE = new CountDownDataHelper();
    }

    private CountDownDataHelper() {
        countDowns = LitePal.findAll(CountDownInfo.class);
        // 首次使用时写入默认数据
        if (PrefsHelper.getInstance2().getBoolean("key_use_default", true)) {
            final String TAG = "CDDataHelper";
            AppLogger.d(TAG, "init() 数据库数据为空，进行初始化默认写入");
            SharedPreferences preferences = PrefsHelper.getInstance2().prefs;
            if (null != preferences) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("key_use_default", false);
                editor.apply();
            }
            String cdTitle = "春节";
            ImageBean imgBean = new ImageBean(BgImageScene.BG_FULL, R.drawable.scene_spring_festival);
            // Date's deprecated constructor takes years after 1900 and zero-based months, so month
            // 1 is February.
            CountDownInfo countDownInfo = new CountDownInfo(cdTitle, new Date(2024 - 1900, 1, 10), null, imgBean);
            // 春节倒数：每年重复
            countDownInfo.setRepeat(true);
            // 默认采用农历
            countDownInfo.setLunar(true);
            countDownInfo.setRepeatInterval(1);
            countDownInfo.setRepeatUnit("年");
            // The entry is saved before pinning because setTopId needs the id that the database
            // assigns; addInfo later saves it again.
            countDownInfo.save();
            // 春节置顶
            setTopId(countDownInfo.getId());
            addInfo(countDownInfo);
            // 高考倒数：每年重复
            countDownInfo = new CountDownInfo("高考", new Date(2023 - 1900, 5, 7), null, new ImageBean(BgImageScene.BG_FULL, R.drawable.scene_sun_set_7));
            countDownInfo.setRepeat(true);
            countDownInfo.setRepeatInterval(1);
            countDownInfo.setRepeatUnit("年");
            addInfo(countDownInfo);
        }
        sortInfos();
        // 加载设定的置顶id，prefs为空时为0
        SharedPreferences preferences = PrefsHelper.getInstance2().prefs;
        // When prefs exist but no pinned id was ever stored, this yields -1, which matches no
        // saved entry.
        topId = null != preferences ? preferences.getLong("key_top_cdd_id", -1) : 0;
    }

    /**
     * 排序，已到期的倒数日倒序移到列表末尾
     */
    public final synchronized void sortInfos() {
        // Sorts by CountDownInfo's own ordering before the due entries are moved.
        Collections.sort(countDowns);
        if (null != countDowns && countDowns.size() > 0) {
            int index = countDowns.size();
            for (int i = 0; i < countDowns.size(); i++) {
                CountDownInfo countDownInfo = countDowns.get(i);
                if (null != countDownInfo) {
                    // A negative day count means the target date has passed; null entries are
                    // skipped during the search.
                    int expireDay = DateUtils.getDaysFromNow(countDownInfo.getTargetDate());
                    if (expireDay >= 0) {
                        // 在查询到第一个未到期的倒数日后break
                        index = i;
                        break;
                    }
                }
            }
            // index之前的项都已到期，依次移到末尾
            for (int i = index - 1; i >= 0; i--) {
                CountDownInfo countDownInfo = countDowns.get(i);
                countDowns.remove(i);
                countDowns.add(countDownInfo);
            }
        }
    }

    /**
     * Builds an unsaved entry 21 days ahead, with its time cut to midnight.
     */
    public CountDownInfo createEarlyBirdInfo() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // 目标时间为当前日期加上first天
        final int first = 21;
        // Calendar is lenient by default, so an overflowing day rolls into the next month; for
        // example, January 20 plus 21 gives February 10.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + first);
        // 目标时间格式化，去掉时分秒
        Date targetDate = null;
        try {
            // 目标时间
            targetDate = simpleDateFormat.parse(simpleDateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        AppLogger.log("Logger", "前7天==" + simpleDateFormat.format(targetDate));
        ImageBean imgBean = new ImageBean(BgImageScene.BG_FULL, R.drawable.scene_bikan_1);
        return new CountDownInfo("早起21天", targetDate, null, imgBean);
    }

    /**
     * Returns null instead of throwing when the index is out of range.
     */
    public CountDownInfo getCountDown(int index) {
        if (index >= 0 && index < countDowns.size()) {
            return countDowns.get(index);
        }
        return null;
    }

    /**
     * 设置并保存置顶id
     */
    public void setTopId(long topId) {
        this.topId = topId;
        SharedPreferences preferences = PrefsHelper.getInstance2().prefs;
        if (null != preferences) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("key_top_cdd_id", topId);
            editor.apply();
        }
    }

    public boolean isTopCountDown(CountDownInfo info) {
        // Ids of 0 or below never count as pinned, so an unsaved entry, or a pinned id cleared to
        // 0, matches nothing.
        return null != info && info.getId() > 0 && topId == info.getId();
    }

    /**
     * 更新倒数日信息
     */
    public void updateInfo(CountDownInfo info) {
        if (null != info) {
            if (null != info.getImageBean()) {
                // 更新信息前保存图片
                info.getImageBean().save();
                info.setImageBeanId(info.getImageBean().getId());
            }
            // 更新信息
            info.save();
            // Re-sorts because an edited target date can move the entry, or carry it across the
            // due boundary.
            sortInfos();
            // 更新到主列表控件
            EventBus.getDefault().post(new UpdateInfoEvent());
            final String TAG = "CDDataHelper";
            AppLogger.d(TAG, "updateDate() 更新所有widget，防止修改了倒数日时间，但是桌面挂件展示不更新");
            WidgetRepo.Holder.INSTANCE.update();
        }
    }

    /**
     * 添加倒数日信息
     */
    public synchronized void addInfo(CountDownInfo info) {
        // Entries without an image get the default drawable, so every stored entry has an
        // ImageBean row.
        if (null == info.getImageBean()) {
            info.setImageBean(new ImageBean(BgImageScene.BG_FULL, R.drawable.default_img));
        }
        info.getImageBean().save();
        info.setImageBeanId(info.getImageBean().getId());
        info.save();
        // 添加后重新排序
        countDowns.add(info);
        sortInfos();
        // 更新到主列表控件
        EventBus.getDefault().post(new UpdateInfoEvent());
    }

    /**
     * 删除倒数日：移出列表，删除其纪念时刻、背景图（本地图片文件一并删除），置顶的取消置顶
     */
    public synchronized void delete(CountDownInfo info) {
        if (null == info) {
            return;
        }
        countDowns.remove(info);
        // The pin is checked while info still holds its database id, before info.delete runs.
        if (isTopCountDown(info)) {
            setTopId(0);
        }
        // Loops over a copy of the moment list instead of the entry's own list.
        for (MomentBean momentBean : new ArrayList<>(info.getMomentBeans())) {
            momentBean.delete();
        }
        if (null != info.getImageBean()) {
            info.getImageBean().delete();
        }
        info.delete();
        // 更新到主列表控件和桌面挂件
        EventBus.getDefault().post(new UpdateInfoEvent());
        WidgetRepo.Holder.INSTANCE.update();
    }
}
