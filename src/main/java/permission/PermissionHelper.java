package permission;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import dialog.TemplateDialog;
import helper.AppSettings;
import media.music.musicplayer.R;
import util.BitFlagUtil;

/**
 * Checks and asks for the permissions the settings rows need: runtime permissions, showing over
 * the lock screen (the overlay permission) and posting notifications.
 */
public class PermissionHelper {
    /** In a result: only the app's settings page can grant it now (the system will not ask again). */
    public static final int FLAG_SETTINGS_ONLY = 2;
    public static final int FLAG_LOCK_SCREEN = 4;
    public static final int FLAG_NOTIFICATION = 32;

    private static final PermissionHelper instance = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return instance;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the request's dialog, if any, and asks the system when it is confirmed. The answer
     * reaches the activity's onRequestPermissionsResult under the request code.
     */
    public static void request(PermissionRequest request) {
        if (request.dialogParams == null) {
            askSystem(request);
            return;
        }
        TemplateDialog.TemplateParams params = request.dialogParams;
        if (params.positiveButtonText == null) {
            params.positiveButtonText = request.activity.getString(R.string.permission_open);
        }
        if (params.negativeButtonText == null) {
            params.negativeButtonText = request.activity.getString(R.string.cancel);
        }
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            askSystem(request);
        };
        params.negativeListener = (dialog, which) -> dialog.dismiss();
        TemplateDialog.showDialog(request.activity, params);
    }

    private static void askSystem(PermissionRequest request) {
        for (String permission : request.permissions) {
            AppSettings.getInstance().putBoolean("permission_asked_" + permission, true);
        }
        ActivityCompat.requestPermissions(request.activity, request.permissions, request.requestCode);
    }

    public PermissionResult checkPermission(Context context, int flags) {
        boolean granted = true;
        int resultFlags = flags;
        if (BitFlagUtil.hasFlag(flags, FLAG_LOCK_SCREEN)) {
            granted = Settings.canDrawOverlays(context);
        }
        if (BitFlagUtil.hasFlag(flags, FLAG_NOTIFICATION)) {
            boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
            granted &= notificationsEnabled;
            if (!notificationsEnabled && needsRuntimeNotificationPermission() && context instanceof Activity
                    && AppSettings.getInstance().getBoolean("permission_asked_" + Manifest.permission.POST_NOTIFICATIONS, false)
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.POST_NOTIFICATIONS)) {
                resultFlags = BitFlagUtil.addFlag(resultFlags, FLAG_SETTINGS_ONLY);
            }
        }
        return new PermissionResult(resultFlags, granted ? 0 : 1, PermissionResult.appName(context));
    }

    /**
     * Asks for what the result lacks: the system dialog for the notification permission where it
     * can still ask, otherwise the settings page that grants it.
     */
    public void requestPermission(Context context, PermissionResult result) {
        int flags = result.getFlags();
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent;
        if (BitFlagUtil.hasFlag(flags, FLAG_SETTINGS_ONLY)) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        } else if (BitFlagUtil.hasFlag(flags, FLAG_LOCK_SCREEN)) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri);
        } else if (BitFlagUtil.hasFlag(flags, FLAG_NOTIFICATION)) {
            if (needsRuntimeNotificationPermission() && context instanceof Activity) {
                request(new PermissionRequest.PermissionRequestBuilder((Activity) context, FLAG_NOTIFICATION,
                        Manifest.permission.POST_NOTIFICATIONS).build());
                return;
            }
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
                    .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static boolean needsRuntimeNotificationPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
