package player.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.List;

import util.ActivityStackManager;

/**
 * The music stream volume, and the listeners told when it, the channel balance or the saved
 * effects change. While someone listens, volume changes made elsewhere (keys, other apps) are
 * followed through the system's volume broadcast.
 */
public class EffectManager {
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static EffectManager instance;

    private final List<EffectListener> listeners = new ArrayList<>();
    private final Context context;
    private final AudioManager audioManager;
    private boolean receiverRegistered;

    public interface EffectListener {
        default void onVolumeChanged() {
        }

        default void reloadEffects() {
        }

        default void onBalanceChanged() {
        }
    }

    private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyVolumeChanged();
        }
    };

    private EffectManager() {
        context = ActivityStackManager.getInstance().getContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    /**
     * The music stream volume as a fraction of its maximum.
     */
    public float getVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return max > 0 ? (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0f;
    }

    public void setVolume(float fraction) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(fraction * max), 0);
        notifyVolumeChanged();
    }

    public void addListener(EffectListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!receiverRegistered) {
            context.registerReceiver(volumeReceiver, new IntentFilter(VOLUME_CHANGED_ACTION));
            receiverRegistered = true;
        }
    }

    public void removeListener(EffectListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiverRegistered) {
            context.unregisterReceiver(volumeReceiver);
            receiverRegistered = false;
        }
    }

    public void registerListener(EffectListener listener) {
        addListener(listener);
    }

    public void unregisterListener(EffectListener listener) {
        removeListener(listener);
    }

    public void notifyVolumeChanged() {
        for (EffectListener listener : new ArrayList<>(listeners)) {
            listener.onVolumeChanged();
        }
    }

    public void notifyEffectsReloaded() {
        for (EffectListener listener : new ArrayList<>(listeners)) {
            listener.reloadEffects();
        }
    }

    public void notifyBalanceChanged() {
        for (EffectListener listener : new ArrayList<>(listeners)) {
            listener.onBalanceChanged();
        }
    }
}
