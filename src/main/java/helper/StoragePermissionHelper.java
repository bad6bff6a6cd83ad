package helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * The "keep playing in the background" permission: the app being exempt from battery
 * optimization, so the system does not stop playback.
 */
public class StoragePermissionHelper {

    public static boolean isGranted(Context context) {
        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return manager != null && manager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Opens the system screen that grants the exemption; the result comes back under
     * requestCode. Returns false when no such screen could be opened.
     */
    public static boolean request(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public static boolean requestPermission(Activity activity, int requestCode) {
        return request(activity, requestCode);
    }
}
