/*
 * Warning screen shown before drive mode. Cancel goes back, and confirm turns the warning setting
 * off and opens ActivityDriveMode.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import util.DensityUtils;
import util.DrawableUtils;
import util.ViewUtils;

import helper.AppSettings;

import theme.ThemeManager;

import media.music.musicplayer.R;

public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
         View cancelButton = rootView.findViewById(R.id.drive_warning_cancel);
         View startButton = rootView.findViewById(R.id.drive_warning_confirm);
         int color = ThemeManager.getInstance().getSkin().getPrimaryColor();
         // Both buttons use a 48dp corner radius converted to pixels, so they have fully rounded
         // ends. Cancel uses a fixed gray fill, and start uses the theme's primary color.
         float radius = DensityUtils.dp2px(this, 48);
         ViewUtils.setBackground(cancelButton, DrawableUtils.createRoundDrawable(0xff8d8a8a, 0x33ffffff, radius));
         ViewUtils.setBackground(startButton, DrawableUtils.createRoundDrawable(color, 0x33ffffff, radius));
         cancelButton.setOnClickListener(this);
         startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drive_warning_cancel:
                onBackPressed();
                break;
            case R.id.drive_warning_confirm:
                // With the setting off, ActivityDriveMode.launch skips this screen from then on.
                // finish is called before starting drive mode, so back from drive mode does not
                // return here.
                AppSettings.getInstance().setDriveWarningEnabled(false);
                finish();
                AndroidUtil.start(this, ActivityDriveMode.class);
                break;
        }
    }
}
