package engine;

import com.prisario.music.entity.Music;

/**
 * The end of a track as the engine saw it. A plain end of track is not a success event: the queue
 * moves on (after a delay when the track stopped almost at once). A finished event is the end of
 * the last track, after crossFade was told there is no next one. An error event is a success event
 * that carries a message: error type 1 is a missing file, 2 an unreadable format, 3 a player
 * failure that is worth a retry of the same track, 0 anything else.
 */
public class PlaybackEvent {
    private final Music music;
    private final boolean error;
    private final boolean finished;
    private final boolean delay;
    private final int errorType;

    private PlaybackEvent(Music music, boolean error, boolean finished, boolean delay, int errorType) {
        this.music = music;
        this.error = error;
        this.finished = finished;
        this.delay = delay;
        this.errorType = errorType;
    }

    public static PlaybackEvent completed(Music music, boolean finished, boolean delay) {
        return new PlaybackEvent(music, false, finished, delay, 0);
    }

    public static PlaybackEvent error(Music music, int errorType) {
        return new PlaybackEvent(music, true, false, false, errorType);
    }

    public Music getMusic() {
        return music;
    }

    public boolean isSuccess() {
        return error;
    }

    public boolean isError() {
        return error;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean shouldDelay() {
        return delay;
    }

    public int getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "PlaybackEvent{music=" + (music == null ? null : music.getTitle()) + ", error=" + error
                + ", finished=" + finished + ", delay=" + delay + ", errorType=" + errorType + "}";
    }
}
