/*
 * Keeps one shared set of Android audio effects bound to an audio session in step with values
 * stored in AppSettings. getInstance builds the manager on session 0 the first time it is called.
 * attachSession releases the old effects, creates new ones for the given session and re-applies
 * every stored value through applyAll. Each setter writes its preference before calling the
 * matching apply method, so the apply methods always read the value just set. The chosen sound
 * effect type indexes the three EFFECT tables to raise bass and virtualizer strength and to fill
 * in a reverb.
 */
package equalizer;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import org.greenrobot.eventbus.EventBus;

import effect.EffectEvent;
import helper.AppSettings;
import player.control.AudioController;
import player.control.EffectManager;

/**
 * Owns the audio effects of the playing session (equalizer bands, bass boost, virtualizer,
 * reverb, loudness boost) and the stored values behind them. Every setter stores its value for
 * the next start and applies it at once; the boolean argument says whether the change is posted.
 * Until the player attaches its session, the effects work on session 0, the output mix.
 */
public class EqualizerManager {
    /**
     * Created lazily inside the synchronized getInstance, so a single manager serves the whole
     * process.
     */
    private static EqualizerManager instance;

    /** Bass and virtualizer strengths and reverb preset of the sound effects 0 to 5. */
    private static final float[] EFFECT_BASS = {0.4f, 0f, 1f, 0.2f, 0.3f, 0f};
    /**
     * Indexed by the stored effect type like EFFECT_BASS; for example, type 1 gives full
     * virtualizer strength and no extra bass.
     */
    private static final float[] EFFECT_VIRTUAL = {0f, 1f, 0f, 0.8f, 0.5f, 0.2f};
    /**
     * Used only when no reverb of its own is stored; PRESET_NONE entries (types 1 and 2) leave the
     * reverb off.
     */
    private static final short[] EFFECT_REVERB = {PresetReverb.PRESET_PLATE, PresetReverb.PRESET_NONE,
            PresetReverb.PRESET_NONE, PresetReverb.PRESET_LARGEHALL, PresetReverb.PRESET_MEDIUMHALL,
            PresetReverb.PRESET_LARGEROOM};

    /**
     * Built once in the constructor; EqualizerSettings calls back into getInstance().applyBands()
     * when its current preset changes.
     */
    private final EqualizerSettings settings;
    private final AppSettings prefs = AppSettings.getInstance();
    /**
     * A live view: its methods read the preferences on every call, so the same object stays valid
     * after the effect changes.
     */
    private final CurrentEffect currentEffect = new CurrentEffect();
    /**
     * 0 until a player attaches its own session.
     */
    private int sessionId;
    /**
     * Each effect field stays null when the device refuses to create that effect; every apply
     * method returns early on null.
     */
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private PresetReverb presetReverb;
    private LoudnessEnhancer loudnessEnhancer;

    /**
     * The sound effect in use, as EffectAdapter numbers them; -1 when none is on.
     */
    private class CurrentEffect implements EffectEvent.Effect {
        @Override
        public int getType() {
            // For example, with the effect on and type 3 stored, this gives 3; with the effect off
            // it gives -1 whatever type is stored.
            return isEffectEnabled() ? prefs.getInt("eq_effect_type", 0) : -1;
        }

        @Override
        public int getPresetIndex() {
            return getType();
        }
    }

    private EqualizerManager() {
        settings = new EqualizerSettings();
    }

    /**
     * attachSession(0) runs while the lock is held, so no other caller sees an instance without
     * effects.
     */
    public static synchronized EqualizerManager getInstance() {
        if (instance == null) {
            instance = new EqualizerManager();
            instance.attachSession(0);
        }
        return instance;
    }

    /**
     * Moves the effects to the audio session of a new player and applies every stored value.
     */
    public void attachSession(int audioSessionId) {
        // Frees the effects of the previous session before new ones are made, so two sets never
        // run at once.
        release();
        sessionId = audioSessionId;
        // Each effect is created in its own try, so a device lacking one effect still gets the
        // others; the first argument is the priority 0.
        try {
            equalizer = new Equalizer(0, sessionId);
        } catch (RuntimeException e) {
            equalizer = null;
        }
        try {
            bassBoost = new BassBoost(0, sessionId);
        } catch (RuntimeException e) {
            bassBoost = null;
        }
        try {
            virtualizer = new Virtualizer(0, sessionId);
        } catch (RuntimeException e) {
            virtualizer = null;
        }
        try {
            presetReverb = new PresetReverb(0, sessionId);
        } catch (RuntimeException e) {
            presetReverb = null;
        }
        try {
            loudnessEnhancer = new LoudnessEnhancer(sessionId);
        } catch (RuntimeException e) {
            loudnessEnhancer = null;
        }
        // Runs only after all five fields are set, so every effect that could be created gets its
        // stored value.
        applyAll();
    }

    /**
     * Fields are nulled after release, so later apply calls return early instead of touching
     * released effects, and a second release does nothing.
     */
    public void release() {
        if (equalizer != null) equalizer.release();
        if (bassBoost != null) bassBoost.release();
        if (virtualizer != null) virtualizer.release();
        if (presetReverb != null) presetReverb.release();
        if (loudnessEnhancer != null) loudnessEnhancer.release();
        equalizer = null;
        bassBoost = null;
        virtualizer = null;
        presetReverb = null;
        loudnessEnhancer = null;
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Called only from attachSession; the setters call just the apply methods their value affects.
     */
    private void applyAll() {
        applyBands();
        applyBass();
        applyVirtual();
        applyReverb();
        applyBoost();
    }

    /**
     * Sets each band of the device equalizer to the level of the nearest band of the preset in
     * use, within the range the device allows.
     */
    void applyBands() {
        if (equalizer == null) {
            return;
        }
        try {
            equalizer.setEnabled(isEnabled());
            short[] range = equalizer.getBandLevelRange();
            int[] frequencies = EqualizerFormat.getFrequencies(settings.getBandMode());
            EqualizerPreset.Bands bands = settings.getCurrentPreset().getBands();
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                // getCenterFreq returns milliHertz, so dividing by 1000 gives Hertz to match
                // against the band mode's frequencies; a device band takes the level of the preset
                // band nearest to it.
                int level = bands.getBandLevel(EqualizerFormat.nearestBand(frequencies, equalizer.getCenterFreq(band) / 1000f));
                // Clamps to the device range; for example, with range [-1500, 1500] a level of
                // 2000 becomes 1500 and 600 stays 600.
                equalizer.setBandLevel(band, (short) Math.max(range[0], Math.min(range[1], level)));
            }
        } catch (RuntimeException ignored) {
            // The effect was lost with its session; the next attach applies the values again.
        }
    }

    private void applyBass() {
        if (bassBoost == null) {
            return;
        }
        try {
            // With the effect on, the stronger of the user's strength and the effect's wins; for
            // example, user 0.1 with effect type 2 gives 1.0, sent as 1000.
            float strength = isEffectEnabled() ? Math.max(getBassStrength(), EFFECT_BASS[prefs.getInt("eq_effect_type", 0)])
                    : getBassStrength();
            // The sound effect turns bass on even when the equalizer switch or the bass switch is
            // off.
            boolean on = isEffectEnabled() || (isEnabled() && isBassEnabled());
            bassBoost.setEnabled(on);
            // Strength is only written when the effect is on and the device supports setting it.
            if (on && bassBoost.getStrengthSupported()) {
                bassBoost.setStrength((short) (strength * 1000));
            }
        } catch (RuntimeException ignored) {
        }
    }

    private void applyVirtual() {
        if (virtualizer == null) {
            return;
        }
        try {
            float strength = isEffectEnabled() ? Math.max(getVirtualStrength(), EFFECT_VIRTUAL[prefs.getInt("eq_effect_type", 0)])
                    : getVirtualStrength();
            boolean on = isEffectEnabled() || (isEnabled() && isVirtualEnabled());
            virtualizer.setEnabled(on);
            if (on && virtualizer.getStrengthSupported()) {
                virtualizer.setStrength((short) (strength * 1000));
            }
        } catch (RuntimeException ignored) {
        }
    }

    private void applyReverb() {
        if (presetReverb == null) {
            return;
        }
        try {
            int type = getReverbType();
            // A stored reverb wins; the effect table fills in only when the stored value is 0 or
            // less, for example type 3 with nothing stored gives LARGEHALL.
            if (type <= 0 && isEffectEnabled()) {
                type = EFFECT_REVERB[prefs.getInt("eq_effect_type", 0)];
            }
            presetReverb.setEnabled(type > 0);
            if (type > 0) {
                presetReverb.setPreset((short) type);
            }
        } catch (RuntimeException ignored) {
        }
    }

    private void applyBoost() {
        if (loudnessEnhancer == null) {
            return;
        }
        try {
            // The loudness boost ignores both the equalizer switch and the sound effect; only its
            // own switch counts.
            loudnessEnhancer.setEnabled(isBoostEnabled());
            if (isBoostEnabled()) {
                // Target gain is in millibels, so a stored value of 0.5 gives 500.
                loudnessEnhancer.setTargetGain((int) (getBoostValue() * 1000));
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * The flags are posted as a single Change only when notify is true, so callers can apply a
     * value silently.
     */
    private void post(boolean notify, boolean enableChanged, boolean presetChanged, boolean effectChanged, boolean bandChanged) {
        if (notify) {
            EventBus.getDefault().post(new EqualizerSettings.Change(enableChanged, presetChanged, effectChanged, bandChanged));
        }
    }

    public EqualizerSettings getSettings() {
        return settings;
    }

    /**
     * The preset in use, whose bands hold the levels of the band sliders.
     */
    public EqualizerPreset getEqualizer() {
        return settings.getCurrentPreset();
    }

    public boolean hasSelected() {
        return settings.getCurrentPreset() != null;
    }

    public EqualizerPreset getSelected() {
        return settings.getCurrentPreset();
    }

    /**
     * The manager keeps the band layout itself; its config is the settings.
     */
    public EqualizerManager getController() {
        return this;
    }

    public EqualizerSettings getConfig() {
        return settings;
    }

    /**
     * Switches between five and ten bands.
     */
    public void toggleBands() {
        // Any mode other than 1 becomes 1; EqualizerSettings.setBandMode then converts the
        // presets, re-applies the bands and posts the change.
        settings.setBandMode(settings.getBandMode() == 1 ? 0 : 1);
    }

    public boolean isEnabled() {
        return prefs.getBoolean("eq_enabled", false);
    }

    /**
     * Reverb and boost are not re-applied because neither reads the equalizer switch.
     */
    public void setEnabled(boolean enabled, boolean notify) {
        prefs.putBoolean("eq_enabled", enabled);
        applyBands();
        applyBass();
        applyVirtual();
        post(notify, true, false, false, false);
    }

    public float getBassStrength() {
        return prefs.getFloat("eq_bass_strength", 0f);
    }

    public void setBassStrength(float strength, boolean notify) {
        prefs.putFloat("eq_bass_strength", strength);
        applyBass();
        // Bass, virtualizer, reverb, boost and balance changes are all reported under the effect
        // flag.
        post(notify, false, false, true, false);
    }

    public boolean isBassEnabled() {
        return prefs.getBoolean("eq_bass_enabled", false);
    }

    public void setBassEnabled(boolean enabled, boolean notify) {
        prefs.putBoolean("eq_bass_enabled", enabled);
        applyBass();
        post(notify, false, false, true, false);
    }

    public float getVirtualStrength() {
        return prefs.getFloat("eq_virtual_strength", 0f);
    }

    public void setVirtualStrength(float strength, boolean notify) {
        prefs.putFloat("eq_virtual_strength", strength);
        applyVirtual();
        post(notify, false, false, true, false);
    }

    public boolean isVirtualEnabled() {
        return prefs.getBoolean("eq_virtual_enabled", false);
    }

    public void setVirtualEnabled(boolean enabled, boolean notify) {
        prefs.putBoolean("eq_virtual_enabled", enabled);
        applyVirtual();
        post(notify, false, false, true, false);
    }

    /**
     * A PresetReverb preset, 0 for none.
     */
    public int getReverbType() {
        return prefs.getInt("eq_reverb_type", 0);
    }

    public void setReverbType(int type, boolean notify) {
        prefs.putInt("eq_reverb_type", type);
        applyReverb();
        post(notify, false, false, true, false);
    }

    public float getBoostValue() {
        return prefs.getFloat("eq_boost_value", 0f);
    }

    public void setBoostValue(float value, boolean notify) {
        prefs.putFloat("eq_boost_value", value);
        applyBoost();
        post(notify, false, false, true, false);
    }

    public boolean isBoostEnabled() {
        return prefs.getBoolean("eq_boost_enabled", false);
    }

    public void setBoostEnabled(boolean enabled, boolean notify) {
        prefs.putBoolean("eq_boost_enabled", enabled);
        applyBoost();
        post(notify, false, false, true, false);
    }

    public boolean isBalanceEnabled() {
        return prefs.getBoolean("eq_balance_enabled", false);
    }

    public void setBalanceEnabled(boolean enabled, boolean notify) {
        prefs.putBoolean("eq_balance_enabled", enabled);
        // Balance is not an audio effect here; EffectManager is told so the player can read
        // getChannelVolume again.
        EffectManager.getInstance().notifyBalanceChanged();
        post(notify, false, false, true, false);
    }

    public float getLeftVolume() {
        return prefs.getFloat("eq_left_volume", 1f);
    }

    /**
     * Unlike the switch setters, the volume setters post nothing on the EventBus.
     */
    public void setLeftVolume(float volume) {
        prefs.putFloat("eq_left_volume", volume);
        EffectManager.getInstance().notifyBalanceChanged();
    }

    public float getRightVolume() {
        return prefs.getFloat("eq_right_volume", 1f);
    }

    public void setRightVolume(float volume) {
        prefs.putFloat("eq_right_volume", volume);
        EffectManager.getInstance().notifyBalanceChanged();
    }

    /**
     * The factor the player applies to one channel: the dial's value with balance on, else 1.
     */
    public float getChannelVolume(boolean left) {
        if (!isBalanceEnabled()) {
            return 1f;
        }
        return left ? getLeftVolume() : getRightVolume();
    }

    public boolean isEffectEnabled() {
        return prefs.getBoolean("eq_effect_enabled", false);
    }

    public EffectEvent.Effect getCurrentEffect() {
        return currentEffect;
    }

    public EffectEvent.Effect getEffect() {
        return currentEffect;
    }

    /**
     * Turns the sound effect of that type on.
     */
    public void setEffectType(int type, boolean notify) {
        // The type is stored first because setEffectEnabled's apply calls read it back from the
        // preferences.
        prefs.putInt("eq_effect_type", type);
        setEffectEnabled(true, notify);
    }

    /**
     * Only bass, virtualizer and reverb read the effect state, so only they are re-applied.
     */
    public void setEffectEnabled(boolean enabled, boolean notify) {
        prefs.putBoolean("eq_effect_enabled", enabled);
        applyBass();
        applyVirtual();
        applyReverb();
        if (notify) {
            // Effect changes go to AudioController listeners as an EffectEvent, not on the
            // EventBus as a Change.
            AudioController.getInstance().notifyListeners(new EffectEvent(currentEffect));
        }
    }
}
