package audio;

/**
 * Process-wide flags about playback that views and the lock screen read without going through
 * AudioController.
 */
public class PlaybackStatus {
    private static volatile boolean playing;
    private static volatile boolean playScreenVisible;

    public static void setPlaying(boolean value) {
        playing = value;
    }

    public static boolean isPlaying() {
        return playing;
    }

    public static void setPlayScreenVisible(boolean visible) {
        playScreenVisible = visible;
    }

    public static boolean isPlayScreenVisible() {
        return playScreenVisible;
    }
}
