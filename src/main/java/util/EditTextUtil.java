package util;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

public class EditTextUtil {

    /**
     * The field's text, never null, trimmed when trim is set.
     */
    public static String getText(EditText editText, boolean trim) {
        Editable editable = editText.getText();
        String text = editable == null ? "" : editable.toString();
        return trim ? text.trim() : text;
    }

    /**
     * Adds a length limit to the field's existing input filters.
     */
    public static void setMaxLength(EditText editText, int maxLength) {
        InputFilter[] filters = editText.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(newFilters);
    }

    public static void limitLength(EditText editText, int maxLength) {
        setMaxLength(editText, maxLength);
    }

    /**
     * Text in textColor, the hint in a faded textColor, and the selection highlight and the
     * underline in highlightColor.
     */
    public static void setColors(EditText editText, int textColor, int highlightColor) {
        editText.setTextColor(textColor);
        editText.setHintTextColor(ColorUtils.setAlphaComponent(textColor, 0x80));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(highlightColor, 0x66));
        ViewCompat.setBackgroundTintList(editText, ColorStateList.valueOf(highlightColor));
    }

    public static void setStyle(EditText editText, int textColor, int accentColor) {
        setColors(editText, textColor, accentColor);
    }
}
