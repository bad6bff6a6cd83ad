package player.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prisario.music.activity.LockActivity;

import audio.PlaybackStatus;
import helper.AppSettings;
import util.ActivityStackManager;

/**
 * Shows the lock screen player: while music plays and the lock screen setting is on, a screen-off
 * receiver is registered that opens LockActivity.
 */
public class MusicStateNotifier {
    private static final MusicStateNotifier INSTANCE = new MusicStateNotifier();

    private BroadcastReceiver screenOffReceiver;

    public static MusicStateNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * The lock screen setting changed.
     */
    public void notifyChanged() {
        notifyPlaying(PlaybackStatus.isPlaying());
    }

    public void notifyPlaying(boolean playing) {
        Context context = ActivityStackManager.getInstance().getContext();
        boolean wanted = playing && AppSettings.getInstance().isLockScreenEnabled();
        if (wanted && screenOffReceiver == null) {
            screenOffReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    LockActivity.start(c);
                }
            };
            context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        } else if (!wanted && screenOffReceiver != null) {
            context.unregisterReceiver(screenOffReceiver);
            screenOffReceiver = null;
        }
    }
}
