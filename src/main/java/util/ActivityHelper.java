package util;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;

/**
 * Window setup shared by full-screen activities. Each call is safe before super.onCreate, since
 * the window exists once the activity is attached.
 */
public class ActivityHelper {

    /**
     * Lays the content out behind the status and navigation bars.
     */
    public static void setupEdgeToEdge(Activity activity) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Edge to edge with the screen kept on, for the lock screen.
     */
    public static void setupWindow(Activity activity) {
        setupEdgeToEdge(activity);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Edge to edge, for drive mode.
     */
    public static void setup(Activity activity) {
        setupEdgeToEdge(activity);
    }
}
