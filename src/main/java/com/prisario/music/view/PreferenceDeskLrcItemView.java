package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import desklyric.DeskLyricManager;
import helper.AppSettings;
import media.music.musicplayer.R;
import permission.ConfirmDialogHelper;

/**
 * The desk lyric switch of the settings. Turning it on asks for the overlay permission first
 * (request code 20, which the lyrics panel checks on start).
 */
public class PreferenceDeskLrcItemView extends PreferenceItemView {

    public PreferenceDeskLrcItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (isSelected()) {
                DeskLyricManager.getInstance().setEnabled(false);
            } else if (ConfirmDialogHelper.hasPermission(getContext())) {
                DeskLyricManager.getInstance().setEnabled(true);
            } else if (getContext() instanceof Activity) {
                ConfirmDialogHelper.showPermissionDialog((Activity) getContext(),
                        getContext().getString(R.string.float_window_permission_tip), 20);
            }
            refresh();
        });
    }

    /**
     * Shows the switch on only while the setting is on and the permission is still granted.
     */
    public void refresh() {
        setSelected(AppSettings.getInstance().isDeskLyricAvailable() && ConfirmDialogHelper.hasPermission(getContext()));
    }
}
