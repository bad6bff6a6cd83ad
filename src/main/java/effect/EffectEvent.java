package effect;

/**
 * Tells listeners that the sound effect in use changed.
 */
public class EffectEvent {

    /**
     * What the equalizer reports as its current effect.
     */
    public interface Effect {
        /**
         * The effect type, as EffectAdapter numbers its rows.
         */
        int getType();

        /**
         * The preset in use, -1 for no effect.
         */
        int getPresetIndex();
    }

    private final Effect effect;

    public EffectEvent(Effect effect) {
        this.effect = effect;
    }

    public Effect getEffect() {
        return effect;
    }
}
