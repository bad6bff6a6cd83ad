package permission;

import android.content.Context;

import util.ActivityStackManager;

/**
 * What a permission check found. The flags name the permission asked about (PermissionHelper's
 * FLAG_ values); status is 0 when it is held and 1 when it is not; the name is the app's label,
 * shown in the texts that ask the user to allow it.
 */
public class PermissionResult {
    private final int flags;
    private final int status;
    private final String name;

    public PermissionResult(int flags, int status, String name) {
        this.flags = flags;
        this.status = status;
        this.name = name;
    }

    /** A result for these flags that is not yet held, to be requested. */
    public static PermissionResult fromFlags(int flags) {
        return new PermissionResult(flags, 1, appName(ActivityStackManager.getInstance().getContext()));
    }

    static String appName(Context context) {
        if (context == null) {
            return null;
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public int getFlags() {
        return flags;
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }
}
