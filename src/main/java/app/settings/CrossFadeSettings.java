/*
 * Drives the playback-transition settings: volume fade, gapless playback, cross-fade and the
 * cross-fade length slider. Choices go straight to the player info held by AudioController, while
 * the slider reads its starting value from AppSettings. Gapless and cross-fade are kept mutually
 * exclusive, since any change to either one unchecks the other, and the slider layout is shown
 * only while cross-fade is selected.
 */
package app.settings;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.PreferenceItemView.PreferenceItemChangeListener;
import com.prisario.music.view.SeekBar;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtils;
import util.ViewUtils;

import player.control.AudioController;

import helper.AppSettings;

public class CrossFadeSettings extends PreferencePanel implements PreferenceItemChangeListener, SeekBar.OnSeekBarChangeListener {
    private final View fadeSeekLayout;
    private final TextView fadeSeekText;
    private final SeekBar fadeSeekBar;
    private final PreferenceItemView crossFadeItem;
    private final PreferenceItemView gaplessPlaybackItem;
    /**
     * Uses the inherited field c, which must already be set by the PreferencePanel constructor
     * because field initialisers run after super().
     */
    private final ScrollView settingScrollView = c.findViewById(R.id.setting_scroll_view);

    /**
     * Appended directly after the number, so 6 seconds is shown as 6 followed by this string.
     */
    private final String fadeSecondsSuffix = c.getString(R.string.seconds);

    public CrossFadeSettings(BaseActivity context) {
        super(context);
        PreferenceItemView volumeFadeItem = context.findViewById(R.id.preference_volume_fade);
        volumeFadeItem.setOnPreferenceChangedListener(this);


        fadeSeekLayout = context.findViewById(R.id.preference_fade_seek_layout);
        fadeSeekText = context.findViewById(R.id.preference_fade_seek_text);
        fadeSeekBar = context.findViewById(R.id.preference_fade_seek_bar);
        // Progress 0..11 maps to 1..12 seconds as progress + 1.
        fadeSeekBar.setMax(11);
        fadeSeekBar.setOnSeekBarChangeListener(this);
        // The stored value is in milliseconds; integer division drops the remainder, so the
        // default 6000 ms or a stored 6500 ms both become 6 s and progress 5.
        fadeSeekBar.setProgress(AppSettings.getInstance().getInt("fade_duration", 6 * 1000) / 1000 - 1);

        gaplessPlaybackItem = context.findViewById(R.id.preference_gapless_playback);
        gaplessPlaybackItem.setDefaultValue(false);
        gaplessPlaybackItem.setOnPreferenceChangedListener(this);

        crossFadeItem = context.findViewById(R.id.preference_cross_fade);
        crossFadeItem.setOnPreferenceChangedListener(this);
        // Initial slider visibility follows the cross-fade item's own saved selection.
        ViewUtils.setVisible(fadeSeekLayout, crossFadeItem.isSelected());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 means 1 second; only user drags are saved, in milliseconds, e.g. progress 4
        // gives 5 s and 5000 ms.
        int seconds = progress + 1;
        fadeSeekText.setText(seconds + fadeSecondsSuffix);
        if (fromUser) {
            AudioController.getInstance().getPlayerInfo().setFadeDuration(seconds * 1000);
        }
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView preferenceView, boolean isChecked) {
        if (preferenceView.getId() == R.id.preference_volume_fade) {
            AudioController.getInstance().getPlayerInfo().setVolumeFade(isChecked);
        } else if (preferenceView.getId() == R.id.preference_gapless_playback) {
            AudioController.getInstance().getPlayerInfo().setGaplessPlayback(isChecked);
            // Any change to gapless unchecks cross-fade, then the slider layout follows
            // cross-fade's resulting state, so it ends up hidden here.
            crossFadeItem.setChecked(false);
            ViewUtils.setVisible(fadeSeekLayout, crossFadeItem.isSelected());
        } else if (preferenceView.getId() == R.id.preference_cross_fade) {
            AudioController.getInstance().getPlayerInfo().setCrossFade(isChecked);
            // Same rule in reverse: any cross-fade change clears gapless, and the slider shows
            // only if cross-fade is now selected.
            gaplessPlaybackItem.setChecked(false);
            ViewUtils.setVisible(fadeSeekLayout, crossFadeItem.isSelected());
        }
    }

    @Override
    public void applyTheme(ThemeSkin skin) {
        super.applyTheme(skin);
        fadeSeekBar.setThumbColor(skin.getAccentColor());
        // The track colour depends on whether the skin is dark, while fill and thumb use the
        // accent colour; the 16 dp size is converted to pixels for this screen.
        fadeSeekBar.setProgressDrawable(DrawableUtils.createProgressDrawable(skin.isDark() ? 0x1A000000 : 0x26FFFFFF, skin.getAccentColor(), DensityUtils.dpToPx(c, 16.0F)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Sets the scroll view's intercept flag when a drag begins; onStopTrackingTouch sets the
        // opposite value.
        settingScrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        settingScrollView.requestDisallowInterceptTouchEvent(true);
    }
}
