/*
 * The listener hears of starts and stops through onPlaybackToggled and of the position through
 * onProgressChanged. progressTask reposts itself on the main looper every 50 ms while playing, and
 * it pauses playback once the position reaches playEnd. Only after prepare() succeeds do the other
 * calls have an effect. release() stops the loop and frees the player.
 */
package audioeditor;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.Music;

/**
 * Plays one track inside a window (play start to play end) for the audio editor: playback starts
 * at the window start unless a seek moved it inside, and pauses when it reaches the window end.
 * Progress is reported every 50 ms while playing.
 */
public class AudioEditorPlayer implements MediaPlayer.OnCompletionListener {
    /**
     * Milliseconds moved by rewind and fastForward.
     */
    private static final int STEP = 5000;

    public interface PlayerListener {
        void onPlaybackToggled(boolean playing);

        void onProgressChanged(int progress);
    }

    private final Music music;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private PlayerListener listener;
    private boolean prepared;
    private int playStart;
    /**
     * Unbounded until set, so the track's own duration is the limit.
     */
    private int playEnd = Integer.MAX_VALUE;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once playback has stopped elsewhere, for example by completion.
            if (!isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            if (position >= playEnd) {
                pause();
                return;
            }
            if (listener != null) {
                listener.onProgressChanged(position);
            }
            handler.postDelayed(this, 50);
        }
    };

    public AudioEditorPlayer(Music music) {
        this.music = music;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    /** Prepares the track synchronously; false when it cannot be opened. */
    public boolean prepare() {
        // Releases any earlier player first, so repeated calls never keep two players; a failure
        // releases again and leaves prepared false.
        release();
        try {
            player = new MediaPlayer();
            player.setDataSource(music.getPath());
            player.setOnCompletionListener(this);
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            release();
        }
        return prepared;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** -1 when nothing is prepared. */
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void setPlayStart(int playStart) {
        this.playStart = playStart;
    }

    public void setPlayEnd(int playEnd) {
        this.playEnd = playEnd;
    }

    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void play() {
        if (!prepared || player.isPlaying()) {
            return;
        }
        int position = player.getCurrentPosition();
        // Restarts from playStart when the position is outside the window; with a window of 10000
        // to 20000 ms, a position of 25000 seeks to 10000 before starting.
        if (position < playStart || position >= Math.min(playEnd, player.getDuration())) {
            player.seekTo(playStart);
        }
        player.start();
        notifyToggled(true);
        handler.post(progressTask);
    }

    public void pause() {
        // The loop is removed first, so it stops even when the player is already paused.
        handler.removeCallbacks(progressTask);
        if (isPlaying()) {
            player.pause();
            notifyToggled(false);
        }
    }

    public void seekTo(int time) {
        if (prepared) {
            player.seekTo(Math.max(0, time));
            if (listener != null) {
                // The listener receives the requested time as given, not the clamped one.
                listener.onProgressChanged(time);
            }
        }
    }

    public void rewind() {
        // Never goes before playStart; with nothing prepared the position is -1 and seekTo ignores
        // the call.
        seekTo(Math.max(playStart, getCurrentPosition() - STEP));
    }

    public void fastForward() {
        int target = getCurrentPosition() + STEP;
        // With a window ending at 20000 ms, 18000 plus 5000 passes the end, so playback pauses
        // instead of seeking.
        if (target >= Math.min(playEnd, getDuration())) {
            pause();
        } else {
            seekTo(target);
        }
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Fires at the end of the file; the window end is handled by the progress loop.
        handler.removeCallbacks(progressTask);
        notifyToggled(false);
    }

    private void notifyToggled(boolean playing) {
        if (listener != null) {
            listener.onPlaybackToggled(playing);
        }
    }
}
