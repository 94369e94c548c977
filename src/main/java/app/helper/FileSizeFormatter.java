/*
 * Turns a byte count into a two-decimal string with a unit suffix and a leading space.
 */
package app.helper;

import java.util.Locale;

public class FileSizeFormatter {
    public static String[] units = {"B", "KB", "MB", "GB", "TB"};

    public static String formatSize(float size) {
        int i = 0;
        // Divides while the value exceeds 1024, stopping at TB. For example, 1536 becomes "
        // 1.50KB", and exactly 1024 stays " 1024.00B".
        while (size > 1024.0f && i < 5 - 1) {
            size /= 1024.0f;
            i++;
        }
        return String.format(Locale.getDefault(), " %.2f%s", size, units[i]);
    }
}
