package player.control;

/**
 * Maps speed and pitch to a slider position from 0 to 1, where 0.5 is the normal value 1.0. The
 * lower half covers 0.5 to 1.0 and the upper half 1.0 to 2.0.
 */
public class PlaybackParamsUtil {
    private static final float MIN = 0.5f;
    private static final float MAX = 2.0f;

    public static float speedToIndex(float speed) {
        return valueToIndex(speed);
    }

    public static float pitchToIndex(float pitch) {
        return valueToIndex(pitch);
    }

    private static float valueToIndex(float value) {
        value = Math.max(MIN, Math.min(MAX, value));
        if (value <= 1f) {
            return (value - MIN) / (1f - MIN) * 0.5f;
        }
        return 0.5f + (value - 1f) / (MAX - 1f) * 0.5f;
    }

    /**
     * The current speed and pitch of the player, as a message of type 0.
     */
    public static PlaybackStateMessage getPlaybackState() {
        AudioController controller = AudioController.getInstance();
        return new PlaybackStateMessage(speedToIndex(controller.getSpeed()),
                pitchToIndex(controller.getPitch()), 0);
    }

    /**
     * Sent to listeners when speed or pitch changes. Type 1 means the speed changed, 2 the pitch.
     */
    public static class PlaybackStateMessage {
        private final float tempo;
        private final float pitch;
        private final int type;

        public PlaybackStateMessage(float tempo, float pitch, int type) {
            this.tempo = tempo;
            this.pitch = pitch;
            this.type = type;
        }

        public float getTempo() {
            return tempo;
        }

        public float getPitch() {
            return pitch;
        }

        public int getType() {
            return type;
        }
    }
}
