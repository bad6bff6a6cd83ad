package audio;

/**
 * A speed and pitch pair for the engine; 1.0 is normal for both.
 */
public class SpeedPitchParams {
    private final float speed;
    private final float pitch;

    public SpeedPitchParams(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }

    public float getSpeed() {
        return speed;
    }

    public float getPitch() {
        return pitch;
    }
}
