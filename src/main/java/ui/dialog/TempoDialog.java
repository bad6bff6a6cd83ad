/*
 * Two SeekBars stand for playback speed and pitch, converted by toProgress and toValue. Both bars
 * are set from AudioController's current values before their listeners are attached, so those
 * first setProgress calls never reach apply. User drags and the reset button both call apply,
 * which sends both values together and refreshes the two labels.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;

import java.util.Locale;

import app.dialog.menu.BaseDialog;
import media.music.musicplayer.R;
import player.control.AudioController;

/**
 * Speed and pitch of playback: two sliders from 0.5x to 2.0x that apply to the playing song at
 * once and are kept for the next start; reset returns both to 1.0x.
 */
public class TempoDialog extends BaseDialog<BaseActivity> implements SeekBar.OnSeekBarChangeListener {
    private SeekBar speedBar;
    private SeekBar pitchBar;
    private TextView speedText;
    private TextView pitchText;

    public static TempoDialog newInstance() {
        return new TempoDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tempo, container, false);
        speedBar = view.findViewById(R.id.tempo_speed_bar);
        pitchBar = view.findViewById(R.id.tempo_pitch_bar);
        speedText = view.findViewById(R.id.tempo_speed_value);
        pitchText = view.findViewById(R.id.tempo_pitch_value);
        speedBar.setProgress(toProgress(AudioController.getInstance().getSpeed()));
        pitchBar.setProgress(toProgress(AudioController.getInstance().getPitch()));
        speedBar.setOnSeekBarChangeListener(this);
        pitchBar.setOnSeekBarChangeListener(this);
        // A programmatic setProgress reports fromUser as false, so reset calls apply itself; 1.0x
        // maps to progress 10.
        view.findViewById(R.id.tempo_reset).setOnClickListener(v -> {
            speedBar.setProgress(toProgress(1f));
            pitchBar.setProgress(toProgress(1f));
            apply();
        });
        updateLabels();
        return view;
    }

    /** Slider steps of 0.05x from 0.5x (0) to 2.0x (30). */
    static int toProgress(float value) {
        // Rounds to the nearest 0.05 step: 1.0x gives 0.5 × 20 = 10, and 1.25x gives 15. toValue
        // reverses this, so 15 gives 0.5 + 0.75 = 1.25.
        return Math.round((value - 0.5f) * 20);
    }

    static float toValue(int progress) {
        return 0.5f + progress / 20f;
    }

    private void apply() {
        // Both factors are always sent together, so moving one bar resends the other bar's current
        // value as well.
        AudioController.getInstance().applyPlaybackParamsTo(toValue(speedBar.getProgress()), toValue(pitchBar.getProgress()), true);
        updateLabels();
    }

    private void updateLabels() {
        // Locale.US keeps a dot as the decimal point whatever the device locale; for example,
        // progress 15 shows as 1.25x.
        speedText.setText(String.format(Locale.US, "%.2fx", toValue(speedBar.getProgress())));
        pitchText.setText(String.format(Locale.US, "%.2fx", toValue(pitchBar.getProgress())));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes are applied here, and each intermediate position during a drag is
        // applied, not just the final one.
        if (fromUser) {
            apply();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
