/*
 * Shows a ten-band equalizer switch only when EqualizerFeature.isSupported(1) holds. Otherwise,
 * the switch and its divider are hidden and no listener is attached, so onPreferenceChanged can
 * only be reached on supported devices.
 */
package app.settings;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import media.music.musicplayer.R;

import audio.EqualizerFeature;

import equalizer.EqualizerManager;

public class EqualizerPreferencePanel extends PreferencePanel implements PreferenceItemView.PreferenceItemChangeListener {

    public EqualizerPreferencePanel(BaseActivity activity) {
        super(activity);
        PreferenceItemView itemView = (PreferenceItemView) activity.findViewById(R.id.preference_use_ten_bands);
        if (EqualizerFeature.isSupported(1)) {
            // The switch starts checked exactly when the controller's current band mode equals 1.
            itemView.setDefaultValue(EqualizerManager.getInstance().getController().getConfig().getBandMode() == 1);
            itemView.setOnPreferenceChangedListener(this);
        } else {
            itemView.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_use_ten_bands_divider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceItemView, boolean isChecked) {
        if (preferenceItemView.getId() == R.id.preference_use_ten_bands) {
            // toggleBands flips the mode without reading isChecked, so the switch and the
            // controller stay matched because the initial value above mirrors the config.
            EqualizerManager.getInstance().getController().toggleBands();
        }
    }
}
