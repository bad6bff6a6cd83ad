/*
 * A lazily created singleton that asks Android for audio focus around playback and answers focus
 * changes by calling AudioController. requestFocus and release keep hasFocus in step with the
 * system, so repeated calls do nothing. onAudioFocusChange updates the same flag and uses
 * pausedByLoss to carry a transient pause over to the later gain. On API 26 and up, one
 * AudioFocusRequest is built and reused; older versions pass the listener itself.
 */
package player.control;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import helper.AppSettings;
import util.ActivityStackManager;

/**
 * Holds the audio focus for playback. With simultaneous play on, the app does not take the focus,
 * so other apps keep playing alongside. A permanent loss pauses; a transient loss pauses and, with
 * resume play on, playback comes back when the focus returns.
 */
public class PlaySessionManager implements AudioManager.OnAudioFocusChangeListener {
    /**
     * volatile, so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile PlaySessionManager instance;

    private final AudioManager audioManager;
    private AudioFocusRequest focusRequest;
    private boolean hasFocus;
    private boolean simultaneousPlay;
    private boolean resumePlay = true;
    private boolean pausedByLoss;

    private PlaySessionManager() {
        Context context = ActivityStackManager.getInstance().getContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Read once here; later changes arrive through setSimultaneousPlay.
        simultaneousPlay = AppSettings.getInstance().getBoolean("simultaneous_play", false);
    }

    public static PlaySessionManager getInstance() {
        if (instance == null) {
            synchronized (PlaySessionManager.class) {
                if (instance == null) {
                    instance = new PlaySessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called before playback starts.
     */
    public void requestFocus() {
        if (simultaneousPlay || hasFocus) {
            return;
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Built once and kept, because abandonAudioFocusRequest must be given the same request
            // object that was granted.
            if (focusRequest == null) {
                focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build())
                        .setOnAudioFocusChangeListener(this)
                        .build();
            }
            result = audioManager.requestAudioFocus(focusRequest);
        } else {
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // A failed request leaves hasFocus false, so the next call asks again.
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Gives the focus back; playback has stopped.
     */
    public void release() {
        // Cleared even when no focus is held, so a gain arriving after playback stopped never
        // restarts it.
        pausedByLoss = false;
        if (!hasFocus) {
            return;
        }
        hasFocus = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (focusRequest != null) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(this);
        }
    }

    public void setSimultaneousPlay(boolean enabled) {
        simultaneousPlay = enabled;
        // Turning it on drops any focus held. Turning it off takes the focus at once only if music
        // is already playing.
        if (enabled) {
            release();
        } else if (AudioController.getInstance().isPlaying()) {
            requestFocus();
        }
    }

    /**
     * Whether playback resumes when the focus comes back after a transient loss.
     */
    public void setResumePlay(boolean enabled) {
        resumePlay = enabled;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        AudioController controller = AudioController.getInstance();
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                hasFocus = true;
                // Playback is resumed only after a pause made by a transient loss, and only with
                // resume play on. The flag is cleared either way.
                if (pausedByLoss && resumePlay) {
                    controller.play();
                }
                pausedByLoss = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                hasFocus = false;
                // A permanent loss clears the flag, so a later gain never resumes playback.
                pausedByLoss = false;
                controller.pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                hasFocus = false;
                // Only music that was playing is marked, so a gain after a loss while paused does
                // not start playback.
                if (controller.isPlaying()) {
                    pausedByLoss = true;
                    controller.pauseWithoutSlide();
                }
                break;
            default:
                // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: the system lowers the volume itself
                break;
        }
    }
}
