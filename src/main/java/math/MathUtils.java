package math;

public class MathUtils {

    /**
     * The value a fraction t of the way from start to end: lerp(-15, 15, 0.5f) is 0.
     */
    public static float lerp(float start, float end, float t) {
        return start + (end - start) * t;
    }

    /**
     * lerp rounded to the nearest int.
     */
    public static int lerp(int start, int end, float t) {
        return Math.round(lerp((float) start, (float) end, t));
    }

    /**
     * The fraction of the way value lies from start to end: inverseLerp(320, 600, 460) is 0.5.
     * The inverse of lerp.
     */
    public static float inverseLerp(float start, float end, float value) {
        return start == end ? 0f : (value - start) / (end - start);
    }
}
