package common;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * List row text: title and subtitle each stay on one line and are cut with an ellipsis.
 */
public final class TextStyleHelper {
    private TextStyleHelper() {
    }

    public static void apply(TextView title) {
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
    }

    public static void apply(TextView title, TextView subtitle) {
        apply(title);
        apply(subtitle);
    }

    public static void applyStyle(TextView title, TextView subtitle) {
        apply(title, subtitle);
    }
}
