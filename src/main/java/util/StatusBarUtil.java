package util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers. Layouts drawn under a transparent status bar hold a "status bar space"
 * view; the apply/fit/set...Space methods all size that view to the status bar height. A null
 * view (a layout without the space) is skipped.
 */
public class StatusBarUtil {

    public static void applyStatusBarHeight(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = ScreenUtils.getStatusBarHeight(view.getContext());
        if (params == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else if (params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    public static void apply(View view) {
        applyStatusBarHeight(view);
    }

    public static void applyStatusBarSpace(View view) {
        applyStatusBarHeight(view);
    }

    public static void addStatusBarSpace(View view) {
        applyStatusBarHeight(view);
    }

    public static void adjustStatusBarSpace(View view) {
        applyStatusBarHeight(view);
    }

    public static void fitStatusBar(View view) {
        applyStatusBarHeight(view);
    }

    public static void fitStatusBarHeight(View view) {
        applyStatusBarHeight(view);
    }

    public static void fitStatusBarSpace(View view) {
        applyStatusBarHeight(view);
    }

    public static void setStatusBarSpace(View view) {
        applyStatusBarHeight(view);
    }

    public static void setupStatusBarSpace(View view) {
        applyStatusBarHeight(view);
    }

    /**
     * Pushes the view's content below the status bar by its top padding.
     */
    public static void setPadding(View view) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), ScreenUtils.getStatusBarHeight(view.getContext()),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * Lets the content draw under a transparent status bar.
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Dark status bar icons and text when light is true (for a light background), white ones
     * otherwise.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * darkText selects dark status bar text, as setLightStatusBar does.
     */
    public static void setStatusBarTextStyle(Activity activity, boolean darkText) {
        setLightStatusBar(activity, darkText);
    }
}
