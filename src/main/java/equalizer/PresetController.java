/*
 * Builds the AlertDialogs of the equalizer screen on top of the shared EqualizerSettings. The
 * dialogs read from the settings only to fill their lists and hand the user's choice back to
 * selectPreset, saveUserPreset or deleteUserPreset, which store it, apply it and post the change.
 * The controller keeps no state besides the activity used as the dialog context.
 */
package equalizer;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.prisario.music.activity.ActivityEqualizer;

import java.util.List;

import media.music.musicplayer.R;
import util.ToastUtil;

/**
 * The preset dialogs of the equalizer page: choosing a preset, saving the custom levels under a
 * name, and deleting saved presets.
 */
public class PresetController {
    private final ActivityEqualizer activity;

    public PresetController(ActivityEqualizer activity) {
        this.activity = activity;
    }

    /**
     * Looked up on every call instead of cached, so it always reaches the manager's current
     * settings.
     */
    private EqualizerSettings settings() {
        return EqualizerManager.getInstance().getSettings();
    }

    /**
     * Names keep the order of the list, so a dialog position maps straight back to its preset.
     */
    private static String[] names(ActivityEqualizer activity, List<EqualizerPreset> presets) {
        String[] names = new String[presets.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = presets.get(i).getDisplayName(activity);
        }
        return names;
    }

    /**
     * Lists every preset with the one in use checked; picking one applies it.
     */
    public void showPresets() {
        List<EqualizerPreset> presets = settings().getPresets();
        EqualizerPreset current = settings().getCurrentPreset();
        // Stays -1 when nothing matches, for example while custom levels are in use, since the
        // list holds only built-in and saved presets.
        int checked = -1;
        for (int i = 0; i < presets.size(); i++) {
            EqualizerPreset preset = presets.get(i);
            // getBuiltIns makes new objects on every call, so built-ins are matched by index and
            // saved presets by name as well as by identity.
            if (preset == current || (preset.getType() == EqualizerPreset.TYPE_BUILT_IN
                    && current.getType() == EqualizerPreset.TYPE_BUILT_IN && preset.getIndex() == current.getIndex())
                    || preset.isSameUserPreset(current)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names(activity, presets), checked, (dialog, which) -> {
                    settings().selectPreset(presets.get(which));
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks a name for the custom levels. An empty name or one already saved is refused and the
     * dialog stays open.
     */
    public void save() {
        // Only unsaved custom levels can be saved; otherwise no dialog opens.
        if (!settings().getCurrentPreset().isCustom()) {
            return;
        }
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.save)
                .setView(input)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        // The listener is set after show because the button exists only then, and replacing the
        // default one keeps the dialog open when a name is refused.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Trimmed, so a name of only spaces counts as empty and "Rock " is checked as "Rock".
            String name = input.getText().toString().trim();
            if (name.isEmpty()) {
                ToastUtil.show(activity, R.string.equalizer_edit_input_error);
            } else if (settings().hasUserPreset(name)) {
                ToastUtil.show(activity, R.string.name_exist);
            } else {
                settings().saveUserPreset(name);
                dialog.dismiss();
            }
        });
    }

    /**
     * Lists the saved presets; picking one asks to delete it.
     */
    public void edit() {
        // The copy holds the same preset objects as the settings, so deleteUserPreset can remove
        // by them; with no saved presets nothing opens.
        List<EqualizerPreset> presets = settings().getUserPresets();
        if (presets.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete)
                .setItems(names(activity, presets), (dialog, which) -> new AlertDialog.Builder(activity)
                        .setMessage(presets.get(which).getDisplayName(activity))
                        .setPositiveButton(R.string.delete, (d, w) -> settings().deleteUserPreset(presets.get(which)))
                        .setNegativeButton(R.string.cancel, null)
                        .show())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
