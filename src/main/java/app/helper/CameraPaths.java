/*
 * Resolves the folder where camera photos are stored, as a path under external storage that ends
 * in a slash. The static block picks the provider once, at class load: RomPathProvider when
 * Build.BRAND equals the brand string ignoring case, and DefaultPathProvider otherwise, which
 * always returns DCIM/Camera. On its first call, RomPathProvider reads two system values through
 * ReflectUtils.invokeStatic. It stores the outcome in ReflectUtils' static flags, so later calls
 * only read useAltPath.
 */
package app.helper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

public final class CameraPaths {
    public static final DefaultPathProvider provider;

    public static class DefaultPathProvider {
        public String getCameraDir(Context context) {
            return Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        }
    }

    public static class RomPathProvider extends DefaultPathProvider {
        @Override
        public String getCameraDir(Context context) {
            StringBuilder sb;
            // The ROM check runs once; its result is kept in ReflectUtils
            if (!ReflectUtils.romChecked) {
                // This is the fallback when the reflective call fails. It is below the 3.6
                // threshold, so a failed lookup alone never selects DCIM/Camera.
                float romVersion = 2.5f;
                try {
                    romVersion = ((Float) ReflectUtils.invokeStatic("android.os.FtBuild", "getRomVersion", new Object[0])).floatValue();
                } catch (ClassNotFoundException e) {
                    AppLogger.warn("Util", "getRomVersion class not found!");
                } catch (Exception e) {
                    AppLogger.warn("Util", "getRomVersion Exception e = " + e);
                }
                String overseas = "no";
                try {
                    overseas = (String) ReflectUtils.invokeStatic("android.os.SystemProperties", "get", "ro.vivo.product.overseas", overseas);
                } catch (ClassNotFoundException e) {
                    AppLogger.warn("Util", "isExported class not found!");
                } catch (Exception e) {
                    AppLogger.warn("Util", "isExported Exception e = " + e);
                }
                // Either condition selects DCIM/Camera. For example, version 3.6 with "no" chooses
                // it, while 3.5 with "no" keeps the other folder.
                if ("yes".equals(overseas) || romVersion >= 3.6f) {
                    ReflectUtils.useAltPath = true;
                }
                // Set only after both lookups, including failed ones, so the probe never runs
                // twice.
                ReflectUtils.romChecked = true;
            }
            if (ReflectUtils.useAltPath) {
                sb = new StringBuilder();
                sb.append(Environment.getExternalStorageDirectory());
                sb.append("/DCIM/Camera/");
            } else {
                sb = new StringBuilder();
                sb.append(Environment.getExternalStorageDirectory());
                sb.append("/相机/");
            }
            return sb.toString();
        }
    }

    static {
        DefaultPathProvider defaultPathProvider;
        if ("VIVO".equalsIgnoreCase(Build.BRAND)) {
            defaultPathProvider = new RomPathProvider();
        } else {
            defaultPathProvider = new DefaultPathProvider();
        }
        provider = defaultPathProvider;
    }
}
