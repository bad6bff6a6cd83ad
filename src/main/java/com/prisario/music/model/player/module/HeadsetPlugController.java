/*
 * Listens for wired-headset and Bluetooth A2DP connection broadcasts and starts playback when a
 * headset connects while nothing is playing and the auto-start setting is on. A single instance is
 * registered on a context from ActivityStackManager; refresh must be called after the setting
 * changes to register or unregister it.
 */
package com.prisario.music.model.player.module;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import helper.AppSettings;
import player.control.AudioController;
import util.ActivityStackManager;

/**
 * Starts playing when a wired or Bluetooth headset connects, while the auto-start setting is on.
 */
public class HeadsetPlugController extends BroadcastReceiver {
    private static HeadsetPlugController instance;

    private final Context context;
    /**
     * Keeps refresh from registering twice, or unregistering a receiver that is not registered,
     * which throws IllegalArgumentException.
     */
    private boolean registered;

    private HeadsetPlugController() {
        // The context is taken once, when getInstance first runs, and is used for both registering
        // and unregistering.
        context = ActivityStackManager.getInstance().getContext();
    }

    public static synchronized HeadsetPlugController getInstance() {
        if (instance == null) {
            instance = new HeadsetPlugController();
        }
        return instance;
    }

    private boolean isAutoStartEnabled() {
        return AppSettings.getInstance().getBoolean("bluetooth_auto_start", false);
    }

    /**
     * Listens for headsets while the setting is on and stops listening when it is off.
     */
    public void refresh() {
        boolean enabled = isAutoStartEnabled();
        if (enabled && !registered) {
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            context.registerReceiver(this, filter);
            registered = true;
        } else if (!enabled && registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky headset broadcast delivered on registering is not a new connection.
        if (isInitialStickyBroadcast() || !isAutoStartEnabled()) {
            return;
        }
        boolean connected;
        if (AudioManager.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // The state extra is 1 when plugged in and 0 when unplugged; a missing extra reads as
            // unplugged.
            connected = intent.getIntExtra("state", 0) == 1;
        } else {
            // Default -1 matches no profile state, so a missing extra counts as not connected.
            connected = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == BluetoothProfile.STATE_CONNECTED;
        }
        // playOrPause toggles, so it is only called while stopped; otherwise a connection would
        // pause the music.
        if (connected && !AudioController.getInstance().isPlaying()) {
            AudioController.getInstance().playOrPause();
        }
    }
}
