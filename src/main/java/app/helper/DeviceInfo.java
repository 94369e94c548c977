/*
 * Looks up app and device facts (version name and code, package name, device id, distribution
 * channel) and formats them into multi-line reports. Version, device id and channel are cached in
 * static fields after the first successful lookup. Every lookup goes through
 * XBApplication.instance, so it must be set before any call.
 */
package app.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.dream.era.countdown.app.XBApplication;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.io.File;
import java.util.Locale;

public class DeviceInfo {
    /**
     * These are cache markers: a code of 0, or an empty or null string, means not yet loaded, so a
     * failed lookup is tried again on the next call.
     */
    public static int versionCodeCache;
    public static String channelName;
    public static String deviceIdCache;
    public static String versionNameCache = "";

    public static String getVersionName() {
        if (!TextUtils.isEmpty(versionNameCache)) {
            return versionNameCache;
        }
        Context appContext = XBApplication.instance.getApplicationContext();
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            // On failure the exception is logged and the cached value, still empty, is returned.
            versionNameCache = packageInfo.versionName;
        } catch (Exception e) {
            AppLogger.logException("AppUtils", e.getLocalizedMessage(), e);
        }
        return versionNameCache;
    }

    public static int getVersionCode() {
        if (versionCodeCache > 0) {
            return versionCodeCache;
        }
        Context appContext = XBApplication.instance.getApplicationContext();
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            // Uses the int versionCode field; only a positive value stays cached.
            versionCodeCache = packageInfo.versionCode;
        } catch (Exception e) {
            AppLogger.logException("AppUtils", e.getLocalizedMessage(), e);
        }
        return versionCodeCache;
    }

    public static String getPackageName() {
        // Not cached; it is read from the application context on every call.
        return XBApplication.instance.getApplicationContext().getPackageName();
    }

    public static String getDeviceId() {
        if (!TextUtils.isEmpty(deviceIdCache)) {
            return deviceIdCache;
        }
        Context appContext = XBApplication.instance.getApplicationContext();
        // Stays cached only once it is non-empty, because the check above tests for emptiness.
        deviceIdCache = DeviceConfig.getDeviceId(appContext);
        return deviceIdCache;
    }

    public static String getDeviceInfoString() {

        StringBuilder sb = new StringBuilder("versionCode").append(": ").append(getVersionCode()).append("\n")
                .append("versionName").append(": ").append(getVersionName()).append("\n");
        // Width and height are used only when the array has exactly three entries; otherwise 0 is
        // printed in their place.
        int[] screenSize = ScreenUtils.getScreenSize();
        sb.append("screenSize").append(": ")
                .append(screenSize != null && screenSize.length == 3 ? screenSize[0] : 0).append("x");
        int[] screenSizeAgain = ScreenUtils.getScreenSize();
        sb.append(screenSizeAgain != null && screenSizeAgain.length == 3 ? screenSizeAgain[1] : 0)
                .append(" density: ").append(ScreenUtils.getDensity()).append("\n");
        sb.append("isDebug").append(": ").append(false).append("\n");
        sb.append("deviceId").append(": ").append(getDeviceId()).append("\n");
        sb.append("channel").append(": ").append(getChannel()).append("\n");

        sb.append("storageInfo").append(": ");
        File file = Environment.getDataDirectory();
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocksLong = statFs.getAvailableBlocks();
        // Both factors are longs, so the product cannot overflow an int: 4096-byte blocks times
        // 1,000,000 free blocks gives 4,096,000,000 bytes before formatting.
        long availableLong = blockSize * availableBlocksLong;
        String availableText = FileSizeFormatter.formatSize(availableLong);
        File totalFile = Environment.getDataDirectory();
        StatFs totalStatFs = new StatFs(totalFile.getPath());
        long totalBlockSize = totalStatFs.getBlockSize();
        long blockCountLong = totalStatFs.getBlockCount();
        long totalLong = totalBlockSize * blockCountLong;
        // Prints the available size over the total size of the data partition, both formatted by
        // FileSizeFormatter.
        sb.append("可用").append(availableText).append("/")
                .append("共").append(FileSizeFormatter.formatSize(totalLong)).append("\n");

        sb.append("brandModel").append(": ").append(Build.BRAND).append(", ").append(Build.MODEL).append("\n");
        sb.append("systemVersionName").append(": ").append(Build.VERSION.RELEASE).append(", ")
                .append("systemVersionCode").append(": ").append(Build.VERSION.SDK_INT).append("\n");

        sb.append("systemLanguage").append(": ").append(Locale.getDefault().getLanguage());
        return sb.toString();
    }

    /**
     * A short two-line form with only the version code and name, and no trailing newline.
     */
    public static String getVersionSummary() {
        return new StringBuilder("versionCode").append(": ").append(getVersionCode())
                .append("\n").append("versionName").append(": ").append(getVersionName()).toString();
    }

    public static boolean isLocalTest() {
        // An empty or null channel also counts as a local test, so a missing channel meta-data
        // entry behaves like local_test.
        return "local_test".equals(getChannel()) || TextUtils.isEmpty(getChannel());
    }

    public static String getChannel() {
        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }
        Context appContext = XBApplication.instance.getApplicationContext();
        try {
            ApplicationInfo appInfo = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the UMENG_CHANNEL meta-data entry from the manifest. Only
            // NameNotFoundException is caught, and then the cached value, possibly null, is
            // returned.
            channelName = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            AppLogger.logException("AppUtils", e.getLocalizedMessage(), e);
        }
        return channelName;
    }
}
