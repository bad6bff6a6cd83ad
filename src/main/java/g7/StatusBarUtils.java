package g7;

import android.view.View;

import util.StatusBarUtil;

public class StatusBarUtils {

    /** Sizes the layout's status bar space view to the status bar height (null is skipped). */
    public static void setStatusBarPadding(View statusBarSpace) {
        StatusBarUtil.applyStatusBarHeight(statusBarSpace);
    }
}
