/*
 * Builds and shows a two-button dialog whose positive button opens the system app-details page for
 * this package through startActivityForResult, while the negative one only dismisses. The Builder
 * collects the activity, optional TemplateParams and the request code. Show fills in any missing
 * button labels, overwrites whatever listeners the params already held, then hands them to
 * TemplateDialog.
 */
package com.lb.library.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import dialog.TemplateDialog;
import media.music.musicplayer.R;

/**
 * Tells the user a permission was refused for good and offers the app's settings page, opened
 * for a result under the request code so the activity can check again when the user returns.
 */
public class PermissionSettingsDialog {
    private final Activity activity;
    private final TemplateDialog.TemplateParams params;
    private final int requestCode;

    private PermissionSettingsDialog(Builder builder) {
        activity = builder.activity;
        // Without params from the builder a fresh set is made for the activity; when the caller
        // supplies one, show writes labels and listeners into that same object.
        params = builder.params != null ? builder.params : TemplateDialog.TemplateParams.create(activity);
        requestCode = builder.requestCode;
    }

    public void show() {
        // Labels the caller set are kept; only null ones get the default strings.
        if (params.positiveButtonText == null) {
            params.positiveButtonText = activity.getString(R.string.permission_open);
        }
        if (params.negativeButtonText == null) {
            params.negativeButtonText = activity.getString(R.string.cancel);
        }
        params.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName()));
            try {
                activity.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException ignored) {
                // No settings app to open; the permission stays refused.
            }
        };
        params.negativeListener = (dialog, which) -> dialog.dismiss();
        TemplateDialog.showDialog(activity, params);
    }

    public static class Builder {
        private final Activity activity;
        private TemplateDialog.TemplateParams params;
        /**
         * Stays 0 unless setRequestCode is called; the settings result arrives under this code.
         */
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setParams(TemplateDialog.TemplateParams params) {
            this.params = params;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionSettingsDialog build() {
            return new PermissionSettingsDialog(this);
        }
    }
}
