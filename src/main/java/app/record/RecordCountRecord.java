/*
 * Counts finished records per day and in total, and keeps the counters in preferences so they
 * survive restarts. The singleton loads the counters once, and onRecordFinish updates them under
 * its lock. When the first record of a new local day arrives, it logs the previous day's totals,
 * starts a new day count, and afterwards tells PraiseDialogManager how many days have records.
 */
package app.record;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.helper.EventLogger;
import app.helper.PrefsHelper;
import app.praise.PraiseDialogManager;

/**
 * Counts finished records per day. The first record of a new day logs the last day's count and
 * tells the praise manager how many days have had records.
 */
public class RecordCountRecord {

    public static final class Holder {
        public static final RecordCountRecord INSTANCE = new RecordCountRecord();
    }

    public String lastDay; // 最后记录的日期 yyyyMMdd
    public int lastCount; // 当天的次数
    public int countDays; // 有记录的天数
    public int allCount; // 总次数

    /**
     * Defaults apply on first run: no day yet, and every counter at 0.
     */
    private RecordCountRecord() {
        PrefsHelper prefs = PrefsHelper.getInstance2();
        lastDay = (String) prefs.getParam("xb_record_last_day", "");
        lastCount = (int) prefs.getParam("xb_record_last_count", 0);
        countDays = (int) prefs.getParam("xb_record_count_days", 0);
        allCount = (int) prefs.getParam("xb_record_all_count", 0);
    }

    public synchronized void onRecordFinish() {
        PrefsHelper prefs = PrefsHelper.getInstance2();
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        boolean newDay = !today.equals(lastDay);
        if (newDay) {
            // On the very first day there is no earlier day to log, so nothing is logged.
            if (countDays > 0) {
                EventLogger.logRecordCount(lastCount, countDays, allCount, false);
            }
            lastDay = today;
            lastCount = 0;
            // For example, on the third record day the first record logs the second day's
            // lastCount, sets countDays to 3, and then lastCount becomes 1.
            countDays++;
            prefs.putParam("xb_record_last_day", lastDay);
            prefs.putParam("xb_record_count_days", countDays);
        }
        lastCount++;
        allCount++;
        prefs.putParam("xb_record_last_count", lastCount);
        prefs.putParam("xb_record_all_count", allCount);
        // The praise manager is told only after the new counts are stored.
        if (newDay) {
            PraiseDialogManager.Holder.INSTANCE.onNewDay2(countDays);
        }
    }
}
