/*
 * Keeps the list of to-do items in memory, mirrored in the LitePal database, and stores each
 * item's position in its index field. On first use the constructor seeds four default items
 * through addMatter. It then sorts the list by MatterInfo's own ordering. addMatter appends an
 * item, while insertMatter places one at a position and renumbers everything when the insert lands
 * in the middle.
 */
package app.countdown;

import android.content.SharedPreferences;

import com.dream.era.countdown.model.MatterInfo;

import app.helper.AppLogger;
import app.helper.PrefsHelper;

import matter.MatterData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.litepal.LitePal;

public class MatterHelper {
    // 待办事项
    public List<MatterInfo> matters = new LinkedList<>();
    public static final class Holder {
        /**
         * Built once, and only when Holder is first accessed.
         */
        public static final MatterHelper INSTANCE = new MatterHelper();
    }
    private MatterHelper() {
        matters = LitePal.findAll(MatterInfo.class);
        // 首次使用时写入默认数据
        if (PrefsHelper.getInstance2().getBoolean("key_use_matter_default", true)) {
            final String TAG = "MatterHelper";
            AppLogger.d(TAG, "init() 数据库数据为空，进行初始化默认写入");
            SharedPreferences preferences = PrefsHelper.getInstance2().prefs;
            if (null != preferences) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("key_use_matter_default", false);
                editor.apply();
            }
            // addMatter gives these items indexes 0 to 3 in this order.
            addMatter(new MatterInfo(false, "去一趟西藏"));
            addMatter(new MatterInfo(false, "跑一次马拉松"));
            addMatter(new MatterInfo(true, "听一次演唱会"));
            addMatter(new MatterInfo(false, "点击输入待做事项..."));
        }
        // 排序
        synchronized (this) {
            Collections.sort(matters);
        }
    }

    /**
     * Wraps each item in a new MatterData and returns a fresh list, which is empty when there are
     * no items.
     */
    public List<MatterData> getMatterItems() {
        List<MatterInfo> currentList = matters;
        List<MatterData> items = new ArrayList<>();
        if (null != currentList && currentList.size() > 0) {
            for (int i = 0; i < currentList.size(); i++) {
                items.add(new MatterData(currentList.get(i)));
            }
        }
        return items;
    }

    /**
     * A negative index does nothing at all.
     */
    public void insertMatter(MatterInfo info, int index) {
        if (index >= 0) {
            // Clamps the stored index to the list size. For example, with 3 items, index 5 stores
            // 3 and the item is appended.
            info.setIndex(Math.min(index, matters.size()));
            info.save();
            // Any index at or past the end appends at the next index without renumbering.
            if (index >= matters.size()) {
                matters.add(info);
            } else {
                matters.add(index, info);

                // 插入到中间后重新设置每项的index
                synchronized (this) {
                    if (null != matters && matters.size() > 0) {
                        // Example: inserting at 1 into [a, b, c] gives [a, new, b, c], and each of
                        // the four items is saved again with indexes 0 to 3.
                        for (int i = 0; i < matters.size(); i++) {
                            MatterInfo matterInfo = matters.get(i);
                            if (null != matterInfo) {
                                matterInfo.setIndex(i);
                                matterInfo.save();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 末尾添加一项
     */
    public void addMatter(MatterInfo info) {
        // The new item's index equals the old list size, so indexes stay contiguous as long as
        // nothing was removed.
        info.setIndex(matters.size());
        info.save();
        matters.add(info);
    }
}
