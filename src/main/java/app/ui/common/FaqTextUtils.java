/*
 * Turns a FAQ item's string resource ids into text through the given context, keeping any styling,
 * since getText returns a CharSequence.
 */
package app.ui.common;

import android.content.Context;

public class FaqTextUtils {

    public static CharSequence getAnswer(Context context, FaqItem item) {
        return context.getText(item.getAnswerRes());
    }

    /** Null when the item has no extra answer. */
    public static CharSequence getExtraAnswer(Context context, FaqItem item) {
        return item.getExtraAnswerRes() == 0 ? null : context.getText(item.getExtraAnswerRes());
    }
}
