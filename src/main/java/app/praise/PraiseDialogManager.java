/*
 * Decides when to show a rating dialog. A single instance, created on first use of Holder, loads
 * thresholds from a remote JSON config and counters from preferences. onRecordFinish and markDone
 * update and persist those counters, and tryShowPraiseDialog shows the dialog on the current top
 * activity only when checkParams2 passes. mHasShown is set only after a dialog is actually shown,
 * so a missing or finishing activity leaves later attempts possible.
 */
package app.praise;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.umeng.cconfig.UMRemoteConfig;

import util.ActivityHolder;

import app.dialog.PraiseDialog;

import app.helper.AppLogger;
import app.helper.PrefsHelper;

import app.record.RecordCountRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseDialogManager {
    private int mFinishCount = 3; // 录音次数
    private int mRetryInterval = 3; // 拒绝后的重试间隔（单位天）
    public int mFinishedCount; // 已经完成的次数
    public long mCancelTimeMs; // 拒绝时间
    private long mDoneTimeMs; // 已经完成的时间
    private long mExpiredTimeMs = 0; // 业务失效时间
    private int mNextInterval = 30; // 完成（好评）后的重试间隔
    public boolean mCanceledOutside = true; // 是否允许外部点击取消
    private volatile boolean mHasShown; // 是否已经展示过

    /**
     * A missing or malformed config string keeps the field defaults, and the opt getters fall back
     * per key when a key is absent.
     */
    private PraiseDialogManager() {
        String configValue = UMRemoteConfig.getInstance().getConfigValue("praise_dialog_config");
        if (!TextUtils.isEmpty(configValue)) {
            try {
                JSONObject jsonObject = new JSONObject(configValue);
                this.mFinishCount = jsonObject.optInt("finish_count", 3);
                this.mRetryInterval = jsonObject.optInt("retry_interval", 3);
                this.mExpiredTimeMs = jsonObject.optLong("expired_time_ms", 0);
                this.mNextInterval = jsonObject.optInt("next_interval", 30);
                this.mCanceledOutside = jsonObject.optBoolean("canceled_outside", true);
            } catch (JSONException e) {
                AppLogger.logException("PraiseDialogManager", e.getLocalizedMessage(), e);
            }
        }
        // These persisted values outlive the process, so the count and timestamps carry over
        // between app launches.
        this.mFinishedCount = (int) PrefsHelper.getInstance2().getParam("xb_cur_finish_count", 0);
        this.mCancelTimeMs = (long) PrefsHelper.getInstance2().getParam("xb_cancel_time_ms", 0L);
        this.mDoneTimeMs = (long) PrefsHelper.getInstance2().getParam("xb_done_time_ms", 0L);
    }

    /**
     * Restarts the cycle: the done time starts the next-interval wait in checkParams2 and the
     * count goes back to zero, so the required number of recordings must be reached again.
     */
    public void markDone() {
        this.mDoneTimeMs = System.currentTimeMillis();
        PrefsHelper.getInstance2().putParam("xb_done_time_ms", this.mDoneTimeMs);
        this.mFinishedCount = 0;
        PrefsHelper.getInstance2().putParam("xb_cur_finish_count", this.mFinishedCount);
    }

    public void onNewDay2(int countDays) {
        AppLogger.logInfo("PraiseDialogManager", "onNewDay() 使用跨天了； countDays = " + countDays + ", mHasShow = " + this.mHasShown);
        // Fires on day counts 0, 3, 6 and so on, and skips checkParams2. mHasShown is shared with
        // tryShowPraiseDialog, so at most one dialog shows per instance.
        if (countDays % 3 == 0) {
            if (!this.mHasShown) {
                Activity topActivity = ActivityHolder.getTopActivity();
                AppLogger.logInfo("PraiseDialogManager", "showPraiseDialogIgnore() 开始展示好评弹窗");
                if (topActivity != null && !topActivity.isDestroyed() && !topActivity.isFinishing()) {
                    PraiseDialog praiseDialog = new PraiseDialog(topActivity);
                    praiseDialog.show();
                    this.mHasShown = true;
                }
            }

        }
    }

    /**
     * The count is stored before forwarding to RecordCountRecord, so the persisted value already
     * matches memory even if the forwarded call throws.
     */
    public void onRecordFinish() {
        this.mFinishedCount++;
        PrefsHelper.getInstance2().putParam("xb_cur_finish_count", this.mFinishedCount);
        RecordCountRecord.Holder.INSTANCE.onRecordFinish();
    }

    public void tryShowPraiseDialog() {
        boolean checked = this.checkParams2();
        if (checked) {
            if (!this.mHasShown) {
                AppLogger.logInfo("PraiseDialogManager", "tryShowPraiseDialog() 满足条件，开始展示好评弹窗");
                Activity topActivity = ActivityHolder.getTopActivity();
                if (topActivity != null && !topActivity.isDestroyed() && !topActivity.isFinishing()) {
                    PraiseDialog praiseDialog = new PraiseDialog(topActivity);
                    praiseDialog.show();
                    this.mHasShown = true;
                }
            }

        }
    }

    /**
     * Conditions are checked in order and the first failure decides, each logging its reason.
     * Example with defaults: a done time 10 days ago fails the 30-day wait; with mExpiredTimeMs
     * left at 0, any current time is later, so the expiry check fails unless the config supplies a
     * future time.
     */
    private boolean checkParams2() {
        boolean res = true;
        long nowTime = System.currentTimeMillis();
        long singleDayTime = 24 * 60 * 60 * 1000;
        // mNextInterval is an int but singleDayTime is a long, so the product is computed in long;
        // 30 days is 2,592,000,000 ms, beyond the int range.
        if ((nowTime - this.mDoneTimeMs) < (this.mNextInterval * singleDayTime)) {
            res = false;
            AppLogger.logInfo("PraiseDialogManager", "checkParams() 已经完成");
        } else if (nowTime > this.mExpiredTimeMs) {
            // 检查过期时间
            res = false;
            AppLogger.logInfo("PraiseDialogManager", "checkParams() 已经过期");
        } else if (this.mFinishedCount < this.mFinishCount) {
            // 检查录音次数
            res = false;
            AppLogger.logInfo("PraiseDialogManager", "checkParams() 次数未满足");
        } else if (this.mCancelTimeMs > 0 && (nowTime - this.mCancelTimeMs) < (this.mRetryInterval * singleDayTime)) {
            // 检查是否拒绝了并且是否满足时间间隔
            res = false;
            AppLogger.logInfo("PraiseDialogManager", "checkParams() 拒绝了，且没满足间隔条件");
        }
        return res;
    }

    /**
     * The static field is built when Holder is first accessed, giving lazy single construction
     * through class initialization.
     */
    public static final class Holder {
        public static final PraiseDialogManager INSTANCE = new PraiseDialogManager();
    }
}
