package equalizer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

/**
 * A named set of band levels: one of the built-in presets, a preset the user saved, or the
 * unsaved "Custom" levels the user is moving.
 */
public class EqualizerPreset {
    public static final int TYPE_BUILT_IN = 0;
    public static final int TYPE_CUSTOM = 1;
    public static final int TYPE_USER = 2;

    private static final int[] BUILT_IN_NAMES = {
            R.string.equalizer_preset_normal, R.string.equalizer_preset_classical,
            R.string.equalizer_preset_dance, R.string.equalizer_preset_flat,
            R.string.equalizer_preset_folk, R.string.equalizer_preset_heavy_metal,
            R.string.equalizer_preset_hip_hop, R.string.equalizer_preset_jazz,
            R.string.equalizer_preset_pop, R.string.equalizer_preset_rock};

    /** Levels of the built-in presets on the ten-band layout, in millibels. */
    private static final int[][] BUILT_IN_LEVELS = {
            {300, 300, 100, 0, 0, 0, 0, 100, 300, 300},
            {500, 400, 300, 150, -150, -150, 0, 200, 300, 400},
            {600, 500, 400, 0, 100, 200, 400, 500, 300, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {300, 200, 100, 0, -100, 0, 200, 300, 200, 100},
            {400, 300, 100, -100, 300, 500, 400, 300, 100, 0},
            {500, 450, 300, 100, -100, -100, 100, 0, 100, 300},
            {400, 300, 150, 200, -150, -150, 0, 150, 300, 400},
            {-100, -50, 100, 300, 500, 400, 200, 0, -100, -200},
            {500, 400, 300, 100, -100, -100, 100, 300, 400, 500}};

    private final int type;
    private final int index;
    private final String name;
    private final Bands bands;

    /**
     * Band levels of a preset, one per band of the band mode it was made for.
     */
    public static class Bands {
        private final int[] levels;

        public Bands(int[] levels) {
            this.levels = levels.clone();
        }

        public int getBandLevel(int band) {
            return band < levels.length ? levels[band] : 0;
        }

        public int getCount() {
            return levels.length;
        }

        public int[] getLevels() {
            return levels.clone();
        }
    }

    /**
     * Says which parts of the equalizer changed: the enabled state, the preset, the other
     * effects (bass, virtualizer, reverb, boost, balance) and the band levels.
     */
    public static class ChangeEvent {
        private final boolean enableChanged;
        private final boolean presetChanged;
        private final boolean effectChanged;
        private final boolean bandChanged;

        public ChangeEvent(boolean enableChanged, boolean presetChanged, boolean effectChanged, boolean bandChanged) {
            this.enableChanged = enableChanged;
            this.presetChanged = presetChanged;
            this.effectChanged = effectChanged;
            this.bandChanged = bandChanged;
        }

        public boolean isEnableChanged() {
            return enableChanged;
        }

        public boolean isPresetChanged() {
            return presetChanged;
        }

        public boolean isEffectChanged() {
            return effectChanged;
        }

        public boolean isBandChanged() {
            return bandChanged;
        }
    }

    public EqualizerPreset(int type, int index, String name, int[] levels) {
        this.type = type;
        this.index = index;
        this.name = name;
        this.bands = new Bands(levels);
    }

    /**
     * The built-in presets with their levels laid out for the band mode.
     */
    public static List<EqualizerPreset> getBuiltIns(int bandMode) {
        List<EqualizerPreset> list = new ArrayList<>();
        for (int i = 0; i < BUILT_IN_NAMES.length; i++) {
            list.add(new EqualizerPreset(TYPE_BUILT_IN, i, null, EqualizerFormat.convert(BUILT_IN_LEVELS[i],
                    EqualizerFormat.getFrequencies(1), EqualizerFormat.getFrequencies(bandMode))));
        }
        return list;
    }

    public String getDisplayName(Context context) {
        if (type == TYPE_BUILT_IN) {
            return context.getString(BUILT_IN_NAMES[index]);
        }
        if (type == TYPE_CUSTOM) {
            return context.getString(R.string.equalizer_preset_custom);
        }
        return name;
    }

    public String getName(Context context) {
        return getDisplayName(context);
    }

    /**
     * The preset as shown in lists; a preset is its own item.
     */
    public EqualizerPreset getItem() {
        return this;
    }

    public Bands getBands() {
        return bands;
    }

    public int getType() {
        return type;
    }

    /**
     * Position among the built-in presets, for a built-in one.
     */
    public int getIndex() {
        return index;
    }

    /**
     * The name the user gave, for a saved preset.
     */
    public String getUserName() {
        return name;
    }

    /**
     * Whether both are the same saved preset, also when it was read again as another object.
     */
    public boolean isSameUserPreset(EqualizerPreset other) {
        return type == TYPE_USER && other.type == TYPE_USER && name.equals(other.name);
    }

    /**
     * Whether these are unsaved levels the user set by hand, which the save button can keep.
     */
    public boolean isCustom() {
        return type == TYPE_CUSTOM;
    }

    public boolean isUser() {
        return type == TYPE_USER;
    }

    /**
     * The same preset with its levels laid out for another band mode.
     */
    public EqualizerPreset withBandMode(int fromMode, int toMode) {
        if (type == TYPE_BUILT_IN) {
            return getBuiltIns(toMode).get(index);
        }
        return new EqualizerPreset(type, index, name, EqualizerFormat.convert(bands.getLevels(),
                EqualizerFormat.getFrequencies(fromMode), EqualizerFormat.getFrequencies(toMode)));
    }
}
