/*
 * Builds a centred text header for an effect list and keeps its text and selected state in step
 * with the current sound effect. updateEffect maps the effect's type to a name, and reload reads
 * the effect again from EqualizerManager and rebinds the list. A click reaches EqualizerManager
 * only while the header is selected.
 */
package app.ui.common;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import effect.EffectEvent;
import equalizer.EqualizerManager;
import media.music.musicplayer.R;
import util.DensityUtils;

/**
 * The header of the effect list: it names the sound effect in use, and a tap on it switches the
 * effect off.
 */
public class EffectGroupHelper {
    /**
     * Indexed by effect type: type 0 gets the first name and type 5 the last, so reordering these
     * entries changes which name each effect shows.
     */
    private static final int[] EFFECT_NAMES = {R.string.equalizer_effect_electronic_tube,
            R.string.equalizer_effect_3d_rotate, R.string.equalizer_effect_tone_low,
            R.string.equalizer_effect_surround_sound, R.string.equalizer_effect_magic_sound,
            R.string.equalizer_effect_Live_treble};

    private final RecyclerView recyclerView;
    private final TextView header;

    public EffectGroupHelper(Activity activity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        header = new TextView(activity);
        int padding = DensityUtils.dp2px(activity, 16f);
        header.setPadding(padding, padding, padding, padding);
        header.setGravity(Gravity.CENTER);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        header.setTextColor(0xb3ffffff);
        header.setTag("groupEffectText");
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The selected state marks that an effect is on, so a tap while the header shows the none
        // text does nothing.
        header.setOnClickListener(v -> {
            if (header.isSelected()) {
                EqualizerManager.getInstance().setEffectEnabled(false, true);
            }
        });
    }

    /**
     * The header view the list shows above the effects.
     */
    public TextView getItems() {
        return header;
    }

    public void updateEffect(EffectEvent event) {
        int type = event.getEffect().getType();
        // Any type outside 0 to 5, for example -1, counts as no effect: the header is unselected
        // and shows the none text.
        boolean on = type >= 0 && type < EFFECT_NAMES.length;
        header.setSelected(on);
        header.setText(on ? EFFECT_NAMES[type] : R.string.equalizer_effect_none);
    }

    /**
     * Shows the stored effect again and rebinds the rows.
     */
    public void reload() {
        updateEffect(new EffectEvent(EqualizerManager.getInstance().getEffect()));
        // With no adapter attached yet, only the header is updated.
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
