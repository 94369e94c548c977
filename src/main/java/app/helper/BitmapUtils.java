/*
 * Saves a bitmap to a file path as a full-quality JPEG and reports success as a boolean instead of
 * throwing.
 */
package app.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            AppLogger.logInfo("ImageSaveHelper", "saveBitmapToFile() 参数为空，返回false");
            return false;
        }
        try {
            File that = new File(path);
            // FileOutputStream would also create the file, so the createNewFile result is only
            // logged. A missing parent directory raises an IOException, which the catch turns into
            // false.
            if (!that.exists()) {
                boolean rlt = that.createNewFile();
                AppLogger.logInfo("ImageSaveHelper", "saveBitmapToFile() 创建文件：" + rlt);
            }

            BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(that));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                outputStream.close();
            }
            return true;
        } catch (Throwable e) {
            AppLogger.logException("ImageSaveHelper", e.getLocalizedMessage(), e);
        }
        return false;
    }
}
