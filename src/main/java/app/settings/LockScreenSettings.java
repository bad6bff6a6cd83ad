/*
 * Handles the lock-screen settings: enabling the lock screen, choosing its background and choosing
 * its clock format. Each choice is persisted in AppSettings and shown back in the item summaries
 * by the update*Summary helpers. Enabling the lock screen first checks permission 4 through
 * PermissionHelper and may show a tip or a request dialog. A later PermissionGrantedEvent checks
 * the item, and a positive confirmation in onStart turns the setting on and notifies
 * MusicStateNotifier.
 */
package app.settings;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import util.BitFlagUtil;
import util.PermissionUtil;
import util.PlatformChecker;

import dialog.BaseDialog;
import dialog.ListDialog;
import dialog.TemplateDialog;

import event.PermissionGrantedEvent;

import player.control.MusicStateNotifier;

import permission.ConfirmDialogHelper;
import permission.PermissionHelper;
import permission.PermissionResult;

import helper.AppSettings;
import helper.DialogFactory;

public class LockScreenSettings extends PreferencePanel implements View.OnClickListener {
    //锁屏界面
    private PreferenceItemView lockScreenItem;
    //锁屏背景
    private PreferenceItemView lockBackgroundItem;
    //锁屏时间用12或24小时制
    private PreferenceItemView lockTimeFormatItem;

    /**
     * Shared singleton used both to check and to request the lock-screen permission.
     */
    private final PermissionHelper permissionHelper = PermissionHelper.getInstance();

    public LockScreenSettings(BaseActivity c) {
        super(c);
        //锁屏界面
        lockScreenItem = c.findViewById(R.id.preference_lock_screen);

        // The default depends on the platform: the item starts checked unless PlatformChecker
        // reports the lock screen as off by default.
        lockScreenItem.setDefaultValue(!PlatformChecker.disablesLockScreenByDefault());
        lockScreenItem.setOnClickListener(this);
        //锁屏时间格式
        lockTimeFormatItem = c.findViewById(R.id.preference_lock_time_format);
        lockTimeFormatItem.setOnClickListener(this);
        updateTimeFormatSummary();

        lockBackgroundItem = c.findViewById(R.id.preference_lock_background);
        lockBackgroundItem.setOnClickListener(this);
        updateBackgroundSummary();
    }

    private void updateBackgroundSummary() {
        // A stored 0 shows the theme label; 1, which is the default, and any other value show the
        // artwork label.
        int background = AppSettings.getInstance().getInt("lock_background", 1);
        if (background == 0) {
            lockBackgroundItem.setSummeryOn(c.getString(R.string.lock_screen_theme));
        } else {
            lockBackgroundItem.setSummeryOn(c.getString(R.string.lock_screen_artwork));
        }
    }

    private void updateTimeFormatSummary() {
        int timeType = AppSettings.getInstance().getTimeFormat();
        // The stored format indexes the string array directly, so it must stay within the array's
        // bounds.
        String[] timeFormats = c.getResources().getStringArray(R.array.time_format_array);
        lockTimeFormatItem.setSummeryOn(timeFormats[timeType]);
    }

    private void showLockPermissionDialog(PermissionResult result) {
        TemplateDialog.TemplateParams params = DialogFactory.createTemplateParams(c);
        params.message = c.getString(R.string.permission_title);
        params.title = c.getString(R.string.permission_lock_screen, result.getName());
        params.positiveButtonText = c.getString(R.string.permission_open);
        params.negativeButtonText = c.getString(R.string.cancel);
        // Requesting the permission also clears the lock-screen prompted flag and closes every
        // open dialog.
        params.positiveListener = (di, i) -> {
            permissionHelper.requestPermission(c, result);
            AppSettings.getInstance().setLockScreenPrompted(false);
            BaseDialog.dismissAll();
        };
        TemplateDialog.showDialog(c, params);
    }

    @Override
    public void handleEvent(Object event) {
        super.handleEvent(event);
        if (event instanceof PermissionGrantedEvent) {
            // A granted permission only checks the lock-screen item here; persisting the setting
            // happens through the onStart confirmation.
            lockScreenItem.setChecked(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Code 25 is the same one used for the tip in onClick; only a positive result enables the
        // lock screen and notifies MusicStateNotifier.
        ConfirmDialogHelper.requestConfirm(c, 25, result -> {
            if (result) {
                AppSettings.getInstance().setLockScreenEnabled(true);
                MusicStateNotifier.getInstance().notifyChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.preference_lock_time_format) {
            if (PermissionUtil.isSupported()) {
                List<String> list = new ArrayList<>(2);
                list.add(c.getString(R.string.time_format_auto));
                list.add(c.getString(R.string.time_format_12));
                list.add(c.getString(R.string.time_format_24));
                ListDialog.Builder builder = DialogFactory.createListBuilder(c);
                builder.items = list;
                // The dialog order is auto, 12, 24 while the stored values are rotated: index =
                // (stored + 1) % 3, so stored 2 shows auto, 0 shows 12h and 1 shows 24h.
                builder.selectedIndex = (AppSettings.getInstance().getTimeFormat() + 1) % 3;
                builder.onItemClickListener = (parent, view, position, id) -> {
                    BaseDialog.dismissAll();
                    // Inverse of the selectedIndex formula: position 0 stores 2, 1 stores 0 and 2
                    // stores 1.
                    int timeFormat = (position + 2) % 3;
                    AppSettings.getInstance().setTimeFormat(timeFormat);
                    updateTimeFormatSummary();
                };
                ListDialog.showDialog(c, builder);
            }
        } else if (v.getId() == R.id.preference_lock_screen) {
            boolean checked = AppSettings.getInstance().isLockScreenEnabled();
            boolean newChecked = !checked;
            // Only enabling goes through the permission check; disabling is applied directly.
            if (!checked) {
                PermissionResult result = permissionHelper.checkPermission(c, 4);
                // A status of 0 or a null name skips all prompting, and the setting is enabled
                // straight away.
                if (result.getStatus() != 0 && result.getName() != null) {
                    // Status 1 with flag bit 2 set shows only the tip and returns, so the setting
                    // stays off.
                    if (result.getStatus() == 1
                            && BitFlagUtil.hasFlag(result.getFlags(), 2)) {
                        if (PermissionUtil.isSupported()) {
                            ConfirmDialogHelper.showTip(c, c.getString(R.string.permission_lock_screen, result.getName()), 25);
                        }
                        return;
                    }
                    // Otherwise the dialog appears only when AppSettings allows asking, and the
                    // code falls through to enable the setting whether or not permission is
                    // granted.
                    if (AppSettings.getInstance().shouldAskLockPermission()
                            && PermissionUtil.isSupported()) {
                        showLockPermissionDialog(result);
                    }
                }
            }
            AppSettings.getInstance().setLockScreenEnabled(newChecked);
            MusicStateNotifier.getInstance().notifyChanged();
        } else if (v.getId() == R.id.preference_lock_background) {
            if (PermissionUtil.isSupported()) {
                List<String> list = new ArrayList<>(2);
                list.add(c.getString(R.string.lock_screen_theme));
                list.add(c.getString(R.string.lock_screen_artwork));
                ListDialog.Builder builder = DialogFactory.createListBuilder(c);
                builder.items = list;
                // The stored background value is also the list index: 0 for theme, 1 for artwork.
                builder.selectedIndex = AppSettings.getInstance().getInt("lock_background", 1);
                builder.onItemClickListener = (parent, view, position, id) -> {
                    BaseDialog.dismissAll();
                    AppSettings.getInstance().putInt("lock_background", position);
                    updateBackgroundSummary();
                };
                ListDialog.showDialog(c, builder);
            }
        }
    }
}
