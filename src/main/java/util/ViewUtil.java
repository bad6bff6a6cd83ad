package util;

import android.view.View;

public class ViewUtil {

    /** Same as ViewUtils.setHidden: hidden views are gone, others visible. */
    public static void setHidden(View view, boolean hidden) {
        ViewUtils.setHidden(view, hidden);
    }
}
