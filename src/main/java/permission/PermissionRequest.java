package permission;

import android.app.Activity;

import dialog.TemplateDialog;

/**
 * A runtime permission request: the activity that receives the result, its request code, the
 * permissions, and the explaining dialog shown before the system asks (none when null).
 */
public class PermissionRequest {
    final Activity activity;
    final int requestCode;
    final String[] permissions;
    final TemplateDialog.TemplateParams dialogParams;

    private PermissionRequest(PermissionRequestBuilder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        permissions = builder.permissions;
        dialogParams = builder.dialogParams;
    }

    public static class PermissionRequestBuilder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private TemplateDialog.TemplateParams dialogParams;

        public PermissionRequestBuilder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public PermissionRequestBuilder setDialogParams(TemplateDialog.TemplateParams params) {
            this.dialogParams = params;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
