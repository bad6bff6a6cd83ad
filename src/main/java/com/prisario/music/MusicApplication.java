package com.prisario.music;

import android.app.Application;

import app.sync.MusicSyncManager;
import util.ActivityStackManager;

import com.prisario.music.model.player.module.HeadsetPlugController;
import helper.AppSettings;
import locale.LanguageHelper;
import player.control.ShakeController;

/**
 * Sets up what every class reads (the application context) and starts watching the media store,
 * so that the library follows the device's music.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityStackManager.getInstance().init(this);
        MusicSyncManager.getInstance().startObserving(this);
        MusicSyncManager.getInstance().requestSync();
        // The settings that act from the start: language, shake to change song, headset auto-start.
        LanguageHelper.apply(this);
        ShakeController.getInstance();
        if (AppSettings.getInstance().getBoolean("bluetooth_auto_start", false)) {
            HeadsetPlugController.getInstance().refresh();
        }
    }
}
