package com.prisario.music;

import android.app.Application;

import app.sync.MusicSyncManager;
import util.ActivityStackManager;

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
    }
}
