package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    /**
     * Formats a time in milliseconds with the pattern. Without a pattern the value is a byte count
     * and is shown as a size, e.g. 1536 gives "1.5 KB".
     */
    public static String format(long value, String pattern) {
        if (pattern == null) {
            return formatSize(value);
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(value));
    }

    private static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", size, units[unit]);
    }
}
