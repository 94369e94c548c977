/*
 * Builds string-valued parameter maps for app events and sends each one to Analytics.logEvent.
 * Each map is then also passed to logEvent, which writes the event name and the map's JSON to the
 * debug log. Numeric counts are bucketed by getCountRange before sending, so analytics sees ranges
 * rather than raw numbers. Widget and background details are reduced to short strings.
 */
package app.helper;

import android.os.Looper;

import com.dream.era.countdown.model.BgImageType;
import com.dream.era.countdown.model.ImageBean;

import java.util.HashMap;

import util.Analytics;
import executor.ThreadPools;
import org.json.JSONObject;

public class EventLogger {

    /**
     * On the main thread, the JSON conversion and log write go to the shared executor. Any other
     * thread does them inline. The map is used by reference, so it should not change after the
     * call.
     */
    public static void logEvent(final String eventName, final HashMap<String, Object> hashMap) {
        // Serializing the params is moved off the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Runnable task = new Runnable() {
                public void run() {
                    String json = new JSONObject(hashMap).toString();
                    StringBuilder sb = new StringBuilder();
                    sb.append(eventName);
                    sb.append(": ");
                    sb.append(json);
                    AppLogger.debug("XBEventUtils", sb.toString());
                }
            };
            // The task only logs, so the returned Future is not kept.
            ThreadPools.EXECUTOR.submit(task);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(eventName);
            sb.append(": ");
            sb.append(new JSONObject(hashMap).toString());
            AppLogger.debug("XBEventUtils", sb.toString());
        }
    }

    /**
     * Values under 10, negatives included, come back as the number itself. Larger values map to a
     * fixed bucket label with the lower bound inclusive: 35 gives "20-50", 150 gives "150-300",
     * and 7500 gives "5k-1w".
     */
    public static String getCountRange(int i) {
        if (i < 10) {
            return i + "";
        }
        if (i < 20) {
            return "10-20";
        }
        if (i < 50) {
            return "20-50";
        }
        if (i < 100) {
            return "50-100";
        }
        if (i < 150) {
            return "100-150";
        }
        if (i < 300) {
            return "150-300";
        }
        if (i < 500) {
            return "300-500";
        }
        if (i < 1000) {
            return "500-1000";
        }
        if (i < 5000) {
            return "1k-5k";
        }
        if (i < 10000) {
            return "5k-1w";
        }
        if (i < 50000) {
            return "1w-5w";
        }
        if (i < 100000) {
            return "5w-10w";
        }
        return "10w+";
    }

    /**
     * Records the widget's name, date, numeric type and a readable type name, its status and a
     * background descriptor. A type code outside the listed cases gets an empty type name.
     */
    public static void logAddWidget(String name, String targetDate, int widgetType, int status, ImageBean imageBean) {
        String widgetTypeStr;
        String bgStr;
        HashMap hashMap = new HashMap();
        hashMap.put("cdd_name", name);
        hashMap.put("target_date", targetDate);
        hashMap.put("widget_type", widgetType + "");
        if (widgetType == 110) {
            widgetTypeStr = "TYPE_NOTE_3_3";
        } else {
            switch (widgetType) {
                case 10:
                    widgetTypeStr = "TYPE_3_3";
                    break;
                case 11:
                    widgetTypeStr = "TYPE_CARD_2_2";
                    break;
                case 12:
                    widgetTypeStr = "TYPE_CARD_1_1";
                    break;
                case 19:
                    widgetTypeStr = "TYPE_3_3_MULTI";
                    break;
                case 20:
                    widgetTypeStr = "TYPE_3_1";
                    break;
                default:
                    widgetTypeStr = "";
                    break;
            }
        }
        hashMap.put("widget_type_str", widgetTypeStr);
        StringBuilder sb = new StringBuilder();
        sb.append(status);
        sb.append("");
        hashMap.put("xb_status", sb.toString());
        // The background descriptor is the resource id for RES_ID, the colour string for
        // COLOR_STR, and "local_path" for a local image. It is empty for no image or any other
        // type.
        if (imageBean == null) {
            bgStr = "";
        } else if (imageBean.getType() == BgImageType.RES_ID) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(imageBean.getBgResId());
            sb2.append("");
            bgStr = sb2.toString();
        } else if (imageBean.getType() == BgImageType.COLOR_STR) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(imageBean.getColorStr());
            sb3.append("");
            bgStr = sb3.toString();
        } else {
            if (imageBean.getType() == BgImageType.LOCAL_PATH) {
                bgStr = "local_path";
            } else {
                bgStr = "";
            }
        }
        hashMap.put("bg_str", bgStr);
        Analytics.logEvent("xb_add_widget", hashMap);
        logEvent("xb_add_widget", hashMap);
    }

    public static void logPrivacyDialog(String type) {
        HashMap hashMap = new HashMap();
        hashMap.put("xb_type", type);
        Analytics.logEvent("privacy_dialog", hashMap);
        logEvent("privacy_dialog", hashMap);
    }

    public static void logPraiseDialog(String type, String name) {
        HashMap hashMap = new HashMap();
        hashMap.put("xb_type", type);
        hashMap.put("xb_name", name);
        Analytics.logEvent("xb_praise_dialog", hashMap);
        logEvent("xb_praise_dialog", hashMap);
    }

    /**
     * All three counts are sent as bucket labels, and forceVip as "1" or "0".
     */
    public static void logRecordCount(int lastCount, int countDays, int allCount, boolean forceVip) {
        HashMap hashMap = new HashMap();
        hashMap.put("record_last_count", getCountRange(lastCount));
        hashMap.put("record_count_days", getCountRange(countDays));
        hashMap.put("record_all_count", getCountRange(allCount));
        hashMap.put("is_force_vip", forceVip ? "1" : "0");
        Analytics.logEvent("record_count_event", hashMap);
        logEvent("record_count_event", hashMap);
    }
}
