/*
 * Edits two replay-gain preamp values in decibels, one for tracks with a gain tag and one for
 * tracks without. Each is mapped linearly from -15 to +15 dB across a seek bar. onCreateView
 * positions the bars from the stored settings, and onProgressChanged keeps the labels current. OK
 * writes both values to AppSettings and pushes them into the current playback item before closing.
 * Reset only moves both bars to the middle; nothing is saved until OK.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dialog.menu.ThemeDialogFragment;
import player.control.AudioController;
import com.prisario.music.view.SeekBar;

import playback.PlaybackItem;

import math.MathUtils;

import java.util.HashMap;
import java.util.Map;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DrawableUtils;

import helper.AppSettings;

public class ReplayGainDialog extends ThemeDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Both bars report to this dialog, which tells them apart by identity in onProgressChanged.
     */
    private SeekBar withTagSeek, withoutTagSeek;
    private TextView withTagText, withoutTagText;

    public static ReplayGainDialog newInstance() {
        return new ReplayGainDialog();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label is rounded to one decimal. With a max of 100, progress 60 gives 0.6, so -15 +
        // 30 * 0.6 = 3.0 and the text reads +3.0dB. Progress 50 gives 0.0dB with no plus, since
        // only positive values get one; negatives carry their own minus.
        float value = MathUtils.lerp(-15f, 15f, (float) progress / seekBar.getMax());
        value = Math.round(value * 10) / 10.0f;
        String text = (value > 0 ? "+" : "") + value + "dB";
        if (seekBar == withTagSeek) {
            withTagText.setText(text);
        } else if (seekBar == withoutTagSeek) {
            withoutTagText.setText(text);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean applyTheme(ThemeSkin themeSkin, Object mark, View view) {
        if ("dialogSeekBar".equals(mark)) {
            if (view instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) view;
                seekBar.setThumbColor(themeSkin.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(themeSkin.getOverlayColor(), themeSkin.getThemeColor(), 4));
            }
            return true;
        } else if ("dialogButton".equals(mark)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeSkin.getThemeColor());
                view.setBackground(DrawableUtils.createButtonSelector(0, themeSkin.getOverlayColor()));
            }
            return true;
        }
        return super.applyTheme(themeSkin, mark, view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_button_ok) {
            float withTagValue = toGainDb(withTagSeek);
            float withoutTagValue = toGainDb(withoutTagSeek);

            Map<String, Float> map = new HashMap<>();
            map.put("preamp_with_tag", withTagValue);
            map.put("preamp_without_tag", withoutTagValue);
            AppSettings.getInstance().putAll(map);

            // The callback sets both preamps on the playback item and returns true if either
            // setter reports a change.
            AudioController.getInstance().applyPlaybackCallback(object -> {
                PlaybackItem item = (PlaybackItem) object;
                boolean updateWithTag = item.setPreampWithTag(withTagValue);
                boolean updateWithoutTag = item.setPreampWithoutTag(withoutTagValue);
                return updateWithTag || updateWithoutTag;
            }, false);
            dismiss();
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        } else if (v.getId() == R.id.dialog_button_reset) {
            // Half the max is the middle of the range, that is 0 dB; with a max of 100 that is
            // progress 50.
            withTagSeek.setProgress(withTagSeek.getMax() / 2);
            withoutTagSeek.setProgress(withoutTagSeek.getMax() / 2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_replay_gain_preamp, null);
        withTagText = rootView.findViewById(R.id.with_tag_text);
        withoutTagText = rootView.findViewById(R.id.without_tag_text);

        withTagSeek = rootView.findViewById(R.id.with_tag_seek);
        withTagSeek.setOnSeekBarChangeListener(this);

        withoutTagSeek = rootView.findViewById(R.id.without_tag_seek);
        withoutTagSeek.setOnSeekBarChangeListener(this);

        // Turns the stored dB back into a 0..1 fraction, rounded to the nearest step. With a max of
        // 100, 7.5 dB gives 0.75 and so 75. The default of 0 dB lands in the middle.
        float value = MathUtils.inverseLerp(-15, 15, AppSettings.getInstance().getFloat("preamp_with_tag", 0));
        withTagSeek.updateProgress(Math.round(value * withTagSeek.getMax()), false);

        value = MathUtils.inverseLerp(-15, 15, AppSettings.getInstance().getFloat("preamp_without_tag", 0));
        withoutTagSeek.updateProgress(Math.round(value * withoutTagSeek.getMax()), false);

        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_button_reset).setOnClickListener(this);

        return rootView;
    }

    // Maps the seek bar position onto the -15..+15 dB range
    private float toGainDb(SeekBar seekBar) {
        // Unlike the label, this value is not rounded. With a max of 100 each step is 0.3 dB, so
        // progress 25 is -7.5 dB, and OK stores this raw float.
        return MathUtils.lerp(-15f, 15f, (float) seekBar.getProgress() / seekBar.getMax());
    }
}
