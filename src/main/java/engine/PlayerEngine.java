package engine;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import audio.SpeedPitchParams;
import common.ResultCallback;
import data.MusicDataManager;
import executor.ExecutorHolder;
import playback.PlaybackItem;
import helper.AppSettings;
import player.control.AudioController;
import player.control.PlaySessionManager;
import state.PlayerInfo;

/**
 * Plays one music at a time over android.media.MediaPlayer and reports to its PlaybackCallback.
 * setState takes these flags: 1 and 2 play, 4 reloads the music even when it is already loaded,
 * 8 loads without playing (and wins over 1 and 2), 16 marks a restore and changes nothing else.
 * Listener calls of MediaPlayer and the engine's own timers run on the main thread.
 */
public class PlayerEngine implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final int FLAG_PLAY = 1;
    private static final int FLAG_PLAY_KEEP = 2;
    private static final int FLAG_RELOAD = 4;
    private static final int FLAG_NO_PLAY = 8;
    private static final int PROGRESS_INTERVAL = 500;
    private static final int FADE_STEP = 50;
    private static final int VOLUME_SLIDE = 400;
    // A track that ends sooner than this after it started is probably broken, so the queue waits
    private static final int SHORT_PLAY = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlayerInfo info = new PlayerInfo();
    private final List<Runnable> preparedTasks = new ArrayList<>();
    private PlaybackCallback callback;
    private MediaPlayer player;
    private MediaPlayer fadingPlayer;
    private Music music;
    private boolean prepared;
    private boolean playing;
    private boolean playWhenPrepared;
    private int pendingPosition;
    private float speed;
    private float pitch;
    private long playStart;
    private boolean nextRequested;
    private boolean lastTrack;
    // The loaded music's first start is recorded as a play; later resumes are not
    private boolean recorded;
    private Runnable fadeTask;
    private Runnable crossFadeDone;
    private final PlaybackItem playbackItem = new PlaybackItem();

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!playing || !prepared) {
                return;
            }
            int position = getPosition();
            int duration = getDuration();
            callback.onProgressChanged(position, duration);
            checkNext(position, duration);
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public PlayerEngine() {
        // The keys AppSettings.setSpeed and setPitch write
        speed = AppSettings.getInstance().getFloat("speed", 1f);
        pitch = AppSettings.getInstance().getFloat("pitch", 1f);
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public PlayerInfo getInfo() {
        return info;
    }

    public Music getMusic() {
        return music;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * A music is loaded (or loading) and not playing.
     */
    public boolean isPaused() {
        return player != null && !playing;
    }

    public void setState(Music target, int flags) {
        boolean noPlay = (flags & FLAG_NO_PLAY) != 0;
        boolean play = !noPlay && (flags & (FLAG_PLAY | FLAG_PLAY_KEEP)) != 0;
        if (target == null || TextUtils.isEmpty(target.getPath())) {
            releaseAll();
            music = target;
            setPlaying(false);
            return;
        }
        if ((flags & FLAG_RELOAD) == 0 && player != null && target.equals(music)) {
            if (play) {
                resume();
            } else if (noPlay) {
                pauseWithoutSlide();
            }
            return;
        }
        open(target, play);
    }

    private MediaPlayer createPlayer(Music target) throws Exception {
        MediaPlayer mp = new MediaPlayer();
        equalizer.EqualizerManager.getInstance().attachSession(mp.getAudioSessionId());
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);
        try {
            mp.setDataSource(target.getPath());
        } catch (Exception e) {
            mp.release();
            throw e;
        }
        mp.prepareAsync();
        return mp;
    }

    private void open(Music target, boolean play) {
        releaseAll();
        music = target;
        recorded = false;
        pendingPosition = 0;
        playWhenPrepared = play;
        nextRequested = false;
        lastTrack = false;
        try {
            player = createPlayer(target);
        } catch (Exception e) {
            setPlaying(false);
            callback.onPlaybackEvent(PlaybackEvent.error(target, new File(target.getPath()).exists() ? 2 : 1));
            return;
        }
        setPlaying(play);
    }

    private void releaseAll() {
        cancelFade();
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        releaseFadingPlayer();
        prepared = false;
        preparedTasks.clear();
    }

    private void releaseFadingPlayer() {
        if (fadingPlayer != null) {
            fadingPlayer.release();
            fadingPlayer = null;
        }
    }

    private void cancelFade() {
        if (fadeTask != null) {
            handler.removeCallbacks(fadeTask);
            fadeTask = null;
        }
        if (crossFadeDone != null) {
            Runnable done = crossFadeDone;
            crossFadeDone = null;
            done.run();
        }
    }

    private void setPlaying(boolean value) {
        handler.removeCallbacks(progressTask);
        if (value && prepared) {
            handler.post(progressTask);
        }
        if (playing != value) {
            playing = value;
            callback.onPlayStateChanged(value);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        prepared = true;
        if (pendingPosition > 0) {
            mp.seekTo(pendingPosition);
        }
        callback.onMusicChanged(music);
        if (playWhenPrepared) {
            // A cross fade starts silent and fades in; so does a resume in mid-track
            start(fadingPlayer != null || (info.isVolumeFade() && pendingPosition > 0));
        }
        List<Runnable> tasks = new ArrayList<>(preparedTasks);
        preparedTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    private void start(boolean slideIn) {
        PlaySessionManager.getInstance().requestFocus();
        player.setVolume(slideIn ? 0f : 1f, slideIn ? 0f : 1f);
        player.start();
        applyPlayerParams();
        if (!recorded) {
            playStart = SystemClock.uptimeMillis();
        }
        setPlaying(true);
        if (!recorded) {
            recorded = true;
            int id = music.getId();
            ExecutorHolder.getExecutor().execute(() -> {
                MusicDataManager.getInstance().recordPlay(id);
                AudioController.getInstance().notifyPlayListChanged();
            });
        }
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
        if (slideIn) {
            fade(player, null, VOLUME_SLIDE, null);
        }
    }

    /**
     * Raises fadeIn from silence and lowers fadeOut to silence over the duration, then runs done.
     */
    private void fade(MediaPlayer fadeIn, MediaPlayer fadeOut, int duration, Runnable done) {
        if (fadeTask != null) {
            handler.removeCallbacks(fadeTask);
        }
        long begin = SystemClock.uptimeMillis();
        fadeTask = new Runnable() {
            @Override
            public void run() {
                float fraction = duration <= 0 ? 1f
                        : Math.min(1f, (SystemClock.uptimeMillis() - begin) / (float) duration);
                if (fadeIn != null) {
                    fadeIn.setVolume(fraction, fraction);
                }
                if (fadeOut != null) {
                    fadeOut.setVolume(1f - fraction, 1f - fraction);
                }
                if (fraction < 1f) {
                    handler.postDelayed(this, FADE_STEP);
                } else {
                    fadeTask = null;
                    if (done != null) {
                        done.run();
                    }
                }
            }
        };
        handler.post(fadeTask);
    }

    /**
     * With cross fade (or gapless playback) on, the engine asks AudioController for the next track
     * once per track, when the remaining time reaches the fade length.
     */
    private void checkNext(int position, int duration) {
        if (nextRequested || duration <= 0 || !(info.isCrossFade() || info.isGaplessPlayback())) {
            return;
        }
        int lead = info.isCrossFade() ? info.getFadeDuration() : PROGRESS_INTERVAL;
        if (duration - position <= lead && duration > lead) {
            nextRequested = true;
            AudioController.getInstance().crossFadeToNext(this::releaseFadingPlayer);
        }
    }

    /**
     * Starts next while the current music fades out; done runs when the fade is over. A null next
     * means nothing follows, so the end of the current music finishes the queue.
     */
    public void crossFade(Music next, Runnable done) {
        if (next == null || TextUtils.isEmpty(next.getPath())) {
            lastTrack = true;
            return;
        }
        cancelFade();
        releaseFadingPlayer();
        MediaPlayer old = player;
        if (old != null) {
            old.setOnCompletionListener(mp -> releaseFadingPlayer());
            old.setOnErrorListener((mp, what, extra) -> {
                releaseFadingPlayer();
                return true;
            });
        }
        player = null;
        fadingPlayer = old;
        prepared = false;
        music = next;
        recorded = false;
        pendingPosition = 0;
        playWhenPrepared = true;
        lastTrack = false;
        nextRequested = false;
        preparedTasks.clear();
        crossFadeDone = done;
        try {
            player = createPlayer(next);
        } catch (Exception e) {
            cancelFade();
            releaseFadingPlayer();
            setPlaying(false);
            callback.onPlaybackEvent(PlaybackEvent.error(next, new File(next.getPath()).exists() ? 2 : 1));
            return;
        }
        runWhenPrepared(() -> {
            int duration = info.isCrossFade() ? info.getFadeDuration() : 0;
            Runnable finish = () -> {
                Runnable callbackDone = crossFadeDone;
                crossFadeDone = null;
                if (callbackDone != null) {
                    callbackDone.run();
                }
                releaseFadingPlayer();
            };
            player.setVolume(0f, 0f);
            fade(player, fadingPlayer, duration, finish);
        });
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        handler.removeCallbacks(progressTask);
        boolean shortPlay = SystemClock.uptimeMillis() - playStart < SHORT_PLAY;
        callback.onPlaybackEvent(PlaybackEvent.completed(music, lastTrack, shortPlay));
    }

    /**
     * A dead media server is worth a retry (type 3); unsupported or malformed media is type 2.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != player) {
            mp.release();
            return true;
        }
        int type = 0;
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            type = 3;
        } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED || extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
            type = 2;
        }
        Music failed = music;
        releaseAll();
        callback.onPlaybackEvent(PlaybackEvent.error(failed, type));
        return true;
    }

    /**
     * Loads the music again when there is no player, waits for preparing, or starts playback.
     */
    public void resume() {
        if (player == null) {
            if (music != null && !TextUtils.isEmpty(music.getPath())) {
                open(music, true);
            }
            return;
        }
        if (!prepared) {
            playWhenPrepared = true;
            setPlaying(true);
            return;
        }
        cancelFade();
        if (player.isPlaying()) {
            // Still sliding down from a pause
            player.setVolume(1f, 1f);
            setPlaying(true);
        } else {
            start(info.isVolumeFade());
        }
    }

    /**
     * With volume fade on, the volume slides down before the player pauses.
     */
    public void pause() {
        if (!info.isVolumeFade() || !prepared || !player.isPlaying()) {
            pauseWithoutSlide();
            return;
        }
        playWhenPrepared = false;
        setPlaying(false);
        cancelFade();
        MediaPlayer fading = player;
        fade(null, fading, VOLUME_SLIDE, () -> {
            if (fading == player && !playing && fading.isPlaying()) {
                fading.pause();
            }
        });
    }

    public void pauseWithoutSlide() {
        playWhenPrepared = false;
        cancelFade();
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        setPlaying(false);
    }

    /**
     * Releases the players; done runs after that, or after the fade-out when volume fade is on
     * and the stop does not come from the service.
     */
    public void stop(boolean fromService, Runnable done) {
        Runnable release = () -> {
            releaseAll();
            setPlaying(false);
            if (done != null) {
                done.run();
            }
        };
        if (!fromService && info.isVolumeFade() && prepared && player.isPlaying()) {
            playWhenPrepared = false;
            fade(null, player, VOLUME_SLIDE, release);
        } else {
            release.run();
        }
    }

    public void seek(int position, boolean resume) {
        setPosition(position);
        callback.onProgressChanged(position, getDuration());
        if (resume && !playing) {
            resume();
        }
    }

    public void setPosition(int position) {
        if (prepared) {
            player.seekTo(position);
        } else {
            pendingPosition = position;
        }
    }

    public int getPosition() {
        if (prepared) {
            return player.getCurrentPosition();
        }
        return pendingPosition;
    }

    public int getDuration() {
        if (prepared) {
            return player.getDuration();
        }
        return music == null ? 0 : music.getDuration();
    }

    public void runWhenPrepared(Runnable task) {
        if (prepared) {
            task.run();
        } else {
            preparedTasks.add(task);
        }
    }

    public float getSpeed() {
        return speed;
    }

    public float getPitch() {
        return pitch;
    }

    public void setSpeed(float value) {
        speed = value;
        applyPlayerParams();
    }

    public void setPitch(float value) {
        pitch = value;
        applyPlayerParams();
    }

    public void applyParams(SpeedPitchParams params, boolean persist) {
        speed = params.getSpeed();
        pitch = params.getPitch();
        applyPlayerParams();
        if (persist) {
            AppSettings.getInstance().setSpeed(speed);
            AppSettings.getInstance().setPitch(pitch);
        }
    }

    /** Runs the callback on the engine's replay-gain item. */
    public void applyParams(ResultCallback callback, boolean persist) {
        callback.onResult(playbackItem);
    }

    /**
     * Only a playing player gets the params, because setting a speed on a paused MediaPlayer
     * starts it; start() applies them again.
     */
    private void applyPlayerParams() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !prepared || !player.isPlaying()) {
            return;
        }
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
        } catch (RuntimeException e) {
            // The media does not support the change; it keeps playing at the old values
        }
    }

    /**
     * Marks the music as a favourite; one already marked stays so.
     */
    public void favorite(Music target) {
        if (!target.isFavorite()) {
            AudioController.getInstance().toggleFavorite(target);
        }
    }
}
