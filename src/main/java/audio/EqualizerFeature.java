package audio;

import android.media.audiofx.AudioEffect;

/**
 * Which equalizer features the device's audio effects allow.
 */
public class EqualizerFeature {
    /** The equalizer itself. */
    public static final int EQUALIZER = 0;
    /** The ten-band layout, which needs a device equalizer to map the bands onto. */
    public static final int TEN_BANDS = 1;

    private static Boolean equalizerAvailable;

    private static synchronized boolean isEqualizerAvailable() {
        if (equalizerAvailable == null) {
            boolean found = false;
            try {
                AudioEffect.Descriptor[] descriptors = AudioEffect.queryEffects();
                if (descriptors != null) {
                    for (AudioEffect.Descriptor descriptor : descriptors) {
                        if (AudioEffect.EFFECT_TYPE_EQUALIZER.equals(descriptor.type)) {
                            found = true;
                        }
                    }
                }
            } catch (RuntimeException ignored) {
                found = false;
            }
            equalizerAvailable = found;
        }
        return equalizerAvailable;
    }

    public static boolean isSupported(int feature) {
        return (feature == EQUALIZER || feature == TEN_BANDS) && isEqualizerAvailable();
    }
}
