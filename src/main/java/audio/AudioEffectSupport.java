package audio;

import android.media.audiofx.AudioEffect;

/**
 * Which optional audio effects the device has.
 */
public class AudioEffectSupport {
    /** Whether a loudness enhancer is there to boost the volume. */
    public static final boolean volumeBoostSupported = hasEffect(AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER);

    private static boolean hasEffect(java.util.UUID type) {
        try {
            AudioEffect.Descriptor[] descriptors = AudioEffect.queryEffects();
            if (descriptors != null) {
                for (AudioEffect.Descriptor descriptor : descriptors) {
                    if (type.equals(descriptor.type)) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException ignored) {
            // No effect framework on this device.
        }
        return false;
    }
}
