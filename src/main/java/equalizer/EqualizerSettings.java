package equalizer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import helper.AppSettings;

/**
 * The band mode, the preset in use with its band levels, and the presets the user saved; all kept
 * in the app settings for the next start. Every change is applied to the audio session through
 * EqualizerManager and posted on the EventBus as a Change.
 */
public class EqualizerSettings {
    private int bandMode;
    private EqualizerPreset current;
    private final List<EqualizerPreset> userPresets = new ArrayList<>();

    /**
     * Posted on the default EventBus when the equalizer changes. It is an EqualizerPreset
     * ChangeEvent, so subscribers of that type get it too.
     */
    public static class Change extends EqualizerPreset.ChangeEvent {
        public Change(boolean enableChanged, boolean presetChanged, boolean effectChanged, boolean bandChanged) {
            super(enableChanged, presetChanged, effectChanged, bandChanged);
        }
    }

    EqualizerSettings() {
        AppSettings settings = AppSettings.getInstance();
        bandMode = settings.getInt("eq_band_mode", 0);
        loadUserPresets(settings.getString("eq_user_presets", "[]"));
        int type = settings.getInt("eq_preset_type", EqualizerPreset.TYPE_BUILT_IN);
        if (type == EqualizerPreset.TYPE_BUILT_IN) {
            List<EqualizerPreset> builtIns = EqualizerPreset.getBuiltIns(bandMode);
            int index = settings.getInt("eq_preset_index", 0);
            current = builtIns.get(index >= 0 && index < builtIns.size() ? index : 0);
        } else {
            String name = settings.getString("eq_preset_name", null);
            current = new EqualizerPreset(type, 0, name, parseLevels(settings.getString("eq_levels", ""),
                    EqualizerFormat.getFrequencies(bandMode).length));
        }
    }

    private static int[] parseLevels(String text, int count) {
        int[] levels = new int[count];
        String[] parts = text.split(",");
        for (int i = 0; i < count && i < parts.length; i++) {
            try {
                levels[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException ignored) {
                levels[i] = 0;
            }
        }
        return levels;
    }

    private void loadUserPresets(String json) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                JSONArray levelArray = item.getJSONArray("levels");
                int[] levels = new int[levelArray.length()];
                for (int j = 0; j < levels.length; j++) {
                    levels[j] = levelArray.getInt(j);
                }
                EqualizerPreset preset = new EqualizerPreset(EqualizerPreset.TYPE_USER, 0, item.getString("name"), levels);
                int mode = levels.length == EqualizerFormat.getFrequencies(1).length ? 1 : 0;
                userPresets.add(mode == bandMode ? preset : preset.withBandMode(mode, bandMode));
            }
        } catch (JSONException ignored) {
            userPresets.clear();
        }
    }

    private void saveUserPresets() {
        JSONArray array = new JSONArray();
        try {
            for (EqualizerPreset preset : userPresets) {
                JSONArray levels = new JSONArray();
                for (int level : preset.getBands().getLevels()) {
                    levels.put(level);
                }
                array.put(new JSONObject().put("name", preset.getUserName()).put("levels", levels));
            }
        } catch (JSONException ignored) {
            return;
        }
        AppSettings.getInstance().putString("eq_user_presets", array.toString());
    }

    private void saveCurrent() {
        AppSettings settings = AppSettings.getInstance();
        settings.putInt("eq_band_mode", bandMode);
        settings.putInt("eq_preset_type", current.getType());
        settings.putInt("eq_preset_index", current.getIndex());
        settings.putString("eq_preset_name", current.getUserName());
        StringBuilder builder = new StringBuilder();
        for (int level : current.getBands().getLevels()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(level);
        }
        settings.putString("eq_levels", builder.toString());
    }

    /**
     * Stores and applies the new current preset and posts what changed.
     */
    private void changeCurrent(EqualizerPreset preset, boolean presetChanged, boolean bandChanged) {
        current = preset;
        saveCurrent();
        EqualizerManager.getInstance().applyBands();
        EventBus.getDefault().post(new Change(false, presetChanged, false, bandChanged));
    }

    /**
     * 0 for five bands, 1 for ten.
     */
    public int getBandMode() {
        return bandMode;
    }

    /**
     * Lays the current and the saved presets out for the new band mode.
     */
    public void setBandMode(int mode) {
        if (mode == bandMode) {
            return;
        }
        int oldMode = bandMode;
        bandMode = mode;
        for (int i = 0; i < userPresets.size(); i++) {
            userPresets.set(i, userPresets.get(i).withBandMode(oldMode, mode));
        }
        saveUserPresets();
        changeCurrent(current.withBandMode(oldMode, mode), true, true);
    }

    public EqualizerPreset getCurrentPreset() {
        return current;
    }

    /**
     * A band moved by hand: the levels become the unsaved custom preset. The bands are not
     * reported as changed, so the slider being dragged is left alone.
     */
    public void setBandLevel(int band, int level) {
        int[] levels = current.getBands().getLevels();
        if (band < 0 || band >= levels.length) {
            return;
        }
        levels[band] = Math.max(EqualizerFormat.MIN_LEVEL, Math.min(EqualizerFormat.MAX_LEVEL, level));
        boolean presetChanged = !current.isCustom();
        changeCurrent(new EqualizerPreset(EqualizerPreset.TYPE_CUSTOM, 0, null, levels), presetChanged, false);
    }

    /**
     * The built-in presets followed by the saved ones.
     */
    public List<EqualizerPreset> getPresets() {
        List<EqualizerPreset> list = new ArrayList<>(EqualizerPreset.getBuiltIns(bandMode));
        list.addAll(userPresets);
        return list;
    }

    public List<EqualizerPreset> getUserPresets() {
        return new ArrayList<>(userPresets);
    }

    public void selectPreset(EqualizerPreset preset) {
        changeCurrent(preset, true, true);
    }

    public boolean hasUserPreset(String name) {
        for (EqualizerPreset preset : userPresets) {
            if (preset.getUserName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the current levels under the name and makes that preset current.
     */
    public void saveUserPreset(String name) {
        EqualizerPreset preset = new EqualizerPreset(EqualizerPreset.TYPE_USER, 0, name, current.getBands().getLevels());
        userPresets.add(preset);
        saveUserPresets();
        changeCurrent(preset, true, false);
    }

    /**
     * Removes a saved preset; when it was in use its levels stay as the custom preset.
     */
    public void deleteUserPreset(EqualizerPreset preset) {
        userPresets.remove(preset);
        saveUserPresets();
        if (current == preset || preset.isSameUserPreset(current)) {
            changeCurrent(new EqualizerPreset(EqualizerPreset.TYPE_CUSTOM, 0, null, preset.getBands().getLevels()), true, false);
        }
    }
}
