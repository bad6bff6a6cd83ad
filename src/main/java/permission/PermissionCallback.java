package permission;

/**
 * Told whether a permission asked for through ConfirmDialogHelper was given.
 */
public interface PermissionCallback {
    void onPermissionResult(boolean granted);
}
