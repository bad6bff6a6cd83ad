package display;

import android.content.Context;

/**
 * Sizes of list rows.
 */
public class ItemSizeUtil {

    /** Height in px of a song or set row: 64dp. */
    public static int getItemHeight(Context context) {
        return Math.round(64 * context.getResources().getDisplayMetrics().density);
    }
}
