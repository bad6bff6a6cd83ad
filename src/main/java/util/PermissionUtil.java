package util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Whether the app may read the device's music: READ_MEDIA_AUDIO from Android 13, read access to
 * external storage before. Actions on songs and lists are gated by it; the names are the ones
 * the screens call, all asking the same question.
 */
public class PermissionUtil {

    public static boolean hasStoragePermission() {
        Context context = ActivityStackManager.getInstance().getContext();
        if (context == null) {
            return false;
        }
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean check() {
        return hasStoragePermission();
    }

    public static boolean checkAccess() {
        return hasStoragePermission();
    }

    public static boolean checkPermission() {
        return hasStoragePermission();
    }

    public static boolean hasPermission() {
        return hasStoragePermission();
    }

    public static boolean isAllowed() {
        return hasStoragePermission();
    }

    public static boolean isGranted() {
        return hasStoragePermission();
    }

    public static boolean isPermissionGranted() {
        return hasStoragePermission();
    }

    public static boolean isSupported() {
        return hasStoragePermission();
    }
}
