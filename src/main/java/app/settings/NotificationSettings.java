/*
 * Controls the notification settings: the notification-permission entry, the old-style
 * notification switch and the coloured-notification switch. Style changes are pushed to
 * MusicPlayService as ACTION_NOTIFICATION_STYLE, and the permission state is re-read on every
 * onResume, so returning to the screen refreshes the panel. On platforms with the old-notification
 * option, the coloured item is enabled only while the old style is selected.
 */
package app.settings;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.PreferenceItemView.PreferenceItemChangeListener;

import media.music.musicplayer.R;

import util.PermissionUtil;
import util.PlatformChecker;
import util.ViewUtils;

import dialog.BaseDialog;
import dialog.TemplateDialog;

import permission.PermissionHelper;
import permission.PermissionResult;

import helper.AppSettings;
import helper.DialogFactory;

public class NotificationSettings extends PreferencePanel
        implements PreferenceItemChangeListener, View.OnClickListener {
    //通知栏控制
    private final PreferenceItemView notificationItem;
    private final PreferenceItemView oldNotificationItem;
    private final PreferenceItemView colorNotificationItem;
    /**
     * Dividers are shown and hidden together with their items.
     */
    private final View notificationDividerView;
    private final View oldNotificationDividerView;

    private final PermissionHelper permissionHelper = PermissionHelper.getInstance();

    public NotificationSettings(BaseActivity c) {
        super(c);
        notificationItem = c.findViewById(R.id.preference_use_notification);
        notificationItem.setOnClickListener(this);

        notificationDividerView = c.findViewById(R.id.preference_use_notification_divider);

        oldNotificationItem = c.findViewById(R.id.preference_use_old_notification);
        oldNotificationDividerView = c.findViewById(R.id.preference_use_old_notification_divider);

        colorNotificationItem = c.findViewById(R.id.preference_use_color_notification);
        colorNotificationItem.setOnPreferenceChangedListener(this);

        // Without the old-notification option, the item and its divider are removed and the item
        // gets no click listener.
        if (PlatformChecker.hasOldNotificationOption()) {
            oldNotificationItem.setOnClickListener(this);
        } else {
            oldNotificationItem.setVisibility(View.GONE);
            oldNotificationDividerView.setVisibility(View.GONE);
        }
        // Sets the coloured item's initial enabled state from the old item's saved selection.
        updateOldNotificationVisibility(oldNotificationItem.isSelected());
    }

    private void updateNotificationState() {
        // Visibility before this refresh, used below to detect a change from hidden to shown.
        boolean oldEnable = ViewUtils.isVisible(notificationItem);
        // The entry and its divider are visible exactly when the check for permission 32 reports
        // status 0.
        boolean isNotificationEnabled =
                permissionHelper.checkPermission(c, 32).getStatus() == 0;
        ViewUtils.setVisible(notificationItem, isNotificationEnabled);

        ViewUtils.setVisible(notificationDividerView, isNotificationEnabled);
        // The update action is sent only on a hidden-to-shown change and only while the service
        // runs, so shown-to-shown sends nothing.
        if (!oldEnable && isNotificationEnabled && MusicPlayService.isServiceRunning()) {
            MusicPlayService.sendAction(c, "ACTION_UPDATE_NOTIFICATION");
        }
    }

    private void updateOldNotificationVisibility(boolean selected) {
        // Enabled when the platform lacks the old option, or when the old style is selected.
        ViewUtils.setEnabled(colorNotificationItem, !PlatformChecker.hasOldNotificationOption() || selected);
    }

    private void showNotificationPermissionDialog(PermissionResult result) {
        TemplateDialog.TemplateParams params = DialogFactory.createTemplateParams(c);
        params.message = c.getString(R.string.float_window_permission_title);
        params.title = c.getString(R.string.notification_permission_tip, result.getName());
        params.positiveButtonText = c.getString(R.string.permission_open);
        params.negativeButtonText = c.getString(R.string.cancel);
        params.positiveListener = (di, i) -> {
            permissionHelper.requestPermission(c, result);
            AppSettings.getInstance().setLockScreenPrompted(false);
            BaseDialog.dismissAll();
        };
        TemplateDialog.showDialog(c, params);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceView, boolean isChecked) {
        if (preferenceView.getId() == R.id.preference_use_color_notification) {
            MusicPlayService.sendAction(c, "ACTION_NOTIFICATION_STYLE");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateNotificationState();
    }

    @Override
    public void onClick(View v) {
        // Compared by reference, because both items are the fields bound in the constructor.
        if (v == notificationItem) {
            if (PermissionUtil.isSupported()) {
                showNotificationPermissionDialog(
                        PermissionResult.fromFlags(32));
            }
        } else if (v == oldNotificationItem) {
            boolean checked = oldNotificationItem.isSelected();
            boolean newChecked = !checked;
            // Turning the old style on while the platform requires permission and the permission
            // entry is visible shows the dialog instead of toggling; turning it off always
            // toggles.
            if (PlatformChecker.requiresNotificationPermission() && ViewUtils.isVisible(notificationItem) && !checked) {
                if (PermissionUtil.isSupported()) {
                    showNotificationPermissionDialog(
                            PermissionResult.fromFlags(32));
                }
            } else {
                // Selection, the coloured item's state and the service style are updated together.
                oldNotificationItem.setSelected(newChecked);
                updateOldNotificationVisibility(newChecked);
                MusicPlayService.sendAction(c, "ACTION_NOTIFICATION_STYLE");
            }
        }
    }
}
