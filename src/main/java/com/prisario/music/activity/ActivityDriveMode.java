/*
 * Opens drive mode, going through ActivityDriveRemind first while the drive warning setting is on.
 * initData calls ActivityHelper.setup and keeps the screen on. initView hosts the drive-mode
 * fragment.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.fragment.DriveModeFragment;

import util.ActivityHelper;

import helper.AppSettings;
import helper.MusicSetHelper;

import media.music.musicplayer.R;

public class ActivityDriveMode extends BaseActivity {


    public static void launch(Context context) {
        if (AppSettings.getInstance().isDriveWarningEnabled()) {
            AndroidUtil.start(context, ActivityDriveRemind.class);
        } else {
            AndroidUtil.start(context, ActivityDriveMode.class);
        }
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        ActivityHelper.setup(this);
        MusicSetHelper.setKeepScreenOn(this, true);
        return super.initData(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Added only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, new DriveModeFragment(), DriveModeFragment.class.getSimpleName()).commit();
        }
    }
}
