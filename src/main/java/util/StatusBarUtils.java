package util;

import android.view.View;

public class StatusBarUtils {

    /** Sizes the layout's status bar space view to the status bar height (null is skipped). */
    public static void setStatusBarPadding(View statusBarSpace) {
        StatusBarUtil.applyStatusBarHeight(statusBarSpace);
    }
}
