package util;

import android.text.TextUtils;

import java.util.Objects;

/**
 * Null-safe comparisons and checks for values that the user edits or selects.
 */
public class EditableUtil {

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isSame(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean areSame(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameItem(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameMusic(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameSet(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isSameTheme(Object a, Object b) {
        return isEqual(a, b);
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * The trimmed text as an int, or defaultValue when it is null or no number.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
