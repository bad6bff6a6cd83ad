package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dialog.BaseDialog;
import dialog.TemplateDialog;
import helper.DialogFactory;
import media.music.musicplayer.R;

/**
 * Asks the user to give a permission in the system settings. A tip dialog explains why; its
 * confirm button opens the settings page and remembers the request code. When the screen comes
 * back it hands the same code to check (or one of its synonyms), which reports the outcome once:
 * for the overlay permission whether it is now granted, for other tips that the user went to
 * the settings.
 */
public final class ConfirmDialogHelper {

    private static int pendingCode = -1;
    private static boolean pendingOverlay;

    private ConfirmDialogHelper() {
    }

    /**
     * Whether the app may draw over other apps (the desk and status bar lyrics need it).
     */
    public static boolean hasPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Shows the overlay permission tip with this message.
     */
    public static void showPermissionDialog(Activity activity, String message, int requestCode) {
        showConfirm(activity, message, requestCode, true);
    }

    public static void requestPermission(Activity activity, String message, int requestCode) {
        showConfirm(activity, message, requestCode, true);
    }

    /**
     * Shows a tip that leads to the app's settings page.
     */
    public static void showTip(Activity activity, String message, int requestCode) {
        showConfirm(activity, message, requestCode, false);
    }

    public static void check(Context context, int requestCode, PermissionCallback callback) {
        deliver(context, requestCode, callback);
    }

    public static void requestConfirm(Context context, int requestCode, PermissionCallback callback) {
        deliver(context, requestCode, callback);
    }

    public static void checkResult(Context context, int requestCode, PermissionCallback callback) {
        deliver(context, requestCode, callback);
    }

    public static void requestPermission(Context context, int requestCode, PermissionCallback callback) {
        deliver(context, requestCode, callback);
    }

    private static void deliver(Context context, int requestCode, PermissionCallback callback) {
        if (pendingCode != requestCode) {
            return;
        }
        pendingCode = -1;
        callback.onPermissionResult(!pendingOverlay || hasPermission(context));
    }

    private static void showConfirm(Activity activity, String message, int requestCode, boolean overlay) {
        TemplateDialog.TemplateParams params = DialogFactory.createTemplateParams(activity);
        params.title = message;
        params.positiveButtonText = activity.getString(R.string.permission_open);
        params.negativeButtonText = activity.getString(R.string.cancel);
        params.positiveListener = (dialog, which) -> {
            BaseDialog.dismissAll(activity);
            pendingCode = requestCode;
            pendingOverlay = overlay;
            Uri uri = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(overlay ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION
                    : Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                pendingCode = -1;
            }
        };
        TemplateDialog.showDialog(activity, params);
    }
}
