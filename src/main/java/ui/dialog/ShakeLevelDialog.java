/*
 * Chooses the shake sensitivity with a seek bar and minus, plus and reset buttons. The level is
 * stored as the fraction progress/max. onCreateView starts the bar from AppSettings. Minus, plus
 * and reset only move the bar; only OK applies the value by saving it, passing it to
 * ShakeController and posting a LevelChangedEvent through the activity. The number shown is
 * progress plus one.
 */
package ui.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.view.SeekBar;

import app.dialog.menu.ThemeDialogFragment;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DrawableUtils;
import util.ViewUtils;

import helper.AppSettings;

import player.control.ShakeController;

public class ShakeLevelDialog extends ThemeDialogFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Both views are assigned in onCreateView; onClick and onProgressChanged use them without null
     * checks.
     */
    private TextView levelText;
    private SeekBar seekBar;

    public static ShakeLevelDialog newInstance() {
        return new ShakeLevelDialog();
    }

    /**
     * Steps run in this order: store the level, push it to ShakeController, then post the event.
     * For example, progress 6 of max 10 gives 0.6.
     */
    private void applyLevel(float level) {
        AppSettings.getInstance().setShakeLevel(level);
        ShakeController.getInstance().setLevel(level);
        activity.postEvent(new LevelChangedEvent());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 shows 1, so the label runs from 1 to max plus 1.
        levelText.setText(String.valueOf(progress + 1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object key, View v) {
        // Returning true marks a key as handled, even when the view is not the expected type.
        // Other keys fall through to the base class.
        if ("dialogImageThemeButton".equals(key)) {
            if (v instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) v, ColorStateList.valueOf(skin.getThemeColor()));
                ViewUtils.setBackground(v, DrawableUtils.createImageButtonBackground(0, skin.getDialogSecondaryColor()));
            }
            return true;
        } else if ("dialogSeekBar".equals(key)) {
            if (v instanceof SeekBar) {
                SeekBar seekBar = (SeekBar) v;
                seekBar.setThumbColor(skin.getThemeColor());
                seekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(skin.getDialogSecondaryColor(), skin.getThemeColor(), 4));
            }
            return true;
        } else {
            return super.applyTheme(skin, key, v);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shake_level_minus: {
                // Clamped so minus at the bottom stays at 0; plus below is clamped to max in the
                // same way.
                int progress = Math.max(0, seekBar.getProgress() - 1);
                seekBar.setProgress(progress, false);
            }
            break;
            case R.id.shake_level_plus: {
                int progress = Math.min(seekBar.getMax(), seekBar.getProgress() + 1);
                seekBar.setProgress(progress, false);
            }
            break;
            case R.id.dialog_button_ok:
                // The float cast avoids integer division, which would give only 0 or 1. For
                // example, 3 of 10 gives 0.3.
                applyLevel(seekBar.getProgress() / (float) seekBar.getMax());
                dismiss();
                break;
            case R.id.dialog_button_reset:
                // Moves the bar to the middle, truncated: max 10 gives 5, max 9 gives 4. Nothing
                // is applied until OK is pressed.
                seekBar.setProgress((int) (seekBar.getMax() * 0.5f), false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shake_level, null);
        levelText = view.findViewById(R.id.shake_level_number);
        seekBar = view.findViewById(R.id.shake_level_seek);
        seekBar.setOnSeekBarChangeListener(this);
        float level = AppSettings.getInstance().getShakeLevel();
        // The stored fraction times max is truncated. For example, 0.55 with max 10 gives progress
        // 5.
        seekBar.setProgress((int) (seekBar.getMax() * level), false);
        view.findViewById(R.id.shake_level_minus).setOnClickListener(this);
        view.findViewById(R.id.shake_level_plus).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_reset).setOnClickListener(this);
        return view;
    }

    /**
     * Carries no fields; it only signals that applyLevel ran.
     */
    public static class LevelChangedEvent {
    }
}
