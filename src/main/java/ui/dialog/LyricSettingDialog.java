/*
 * Shows the lyric settings dialog, where the user sets lyric size, colour, auto-scroll, alignment,
 * typeface and the desk lyric, and can open timing adjustment. Each control saves its value in
 * AppSettings, then broadcasts a LyricStyleEvent through AudioController whose single true flag
 * names what changed: size, colour, auto-scroll, alignment or typeface, in that order. The dialog
 * is shown under the tag "DialogLyricSetting", so the static syncTimestampError can find a live
 * instance and swap the normal rows for the adjust row. The dialog registers with DeskLyricManager
 * when its view is built and unregisters in onDestroy.
 */
package ui.dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import app.dialog.menu.BaseDialog;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;

import desklyric.DeskLyricManager;

import event.LyricStyleEvent;

import lyric.LrcState;

import media.music.musicplayer.R;

import permission.ConfirmDialogHelper;
import permission.PermissionCallback;

import player.control.AudioController;

import helper.AppSettings;

import theme.ThemeColors;
import theme.ThemeManager;
import theme.ThemeSkin;

import util.StateListUtils;
import util.DensityUtils;
import util.DrawableUtils;
import util.ToastUtil;
import util.ViewUtils;

import widget.ToggleGroup;

/**
 * Acts as its own listener for the colour picker, the size seek bar, clicks and desk-lyric state,
 * so every control routes back into this instance.
 */
public class LyricSettingDialog extends BaseDialog implements ColorSelectView.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, DeskLyricManager.DeskLyricListener {

    /**
     * Null until createContentView runs, which is why updateSettingsVisibility checks it before
     * touching child views.
     */
    private View rootView;
    private SeekBar seekBar;
    private TextView offsetText;
    private View deskSelectView;

    /**
     * Reports a timestamp error only when lrcState is non-null and its state equals 5. If a dialog
     * is currently attached under "DialogLyricSetting" it is updated in place; the result is
     * returned either way.
     */
    public static boolean syncTimestampError(BaseActivity activity, LrcState lrcState) {
        boolean hasError = lrcState != null && lrcState.getState() == 5;
        LyricSettingDialog lyricSettingDialog = (LyricSettingDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogLyricSetting");
        if (lyricSettingDialog != null) {
            lyricSettingDialog.updateSettingsVisibility(hasError);
        }
        return hasError;
    }

    /**
     * An error shows only the adjust row and hides the auto-scroll and colour rows; without an
     * error the reverse holds. Before the view exists this does nothing.
     */
    private void updateSettingsVisibility(boolean hasError) {
        if (rootView != null) {
            ViewUtils.setVisible(rootView.findViewById(R.id.lyric_auto_scroll_layout), !hasError);
            ViewUtils.setVisible(rootView.findViewById(R.id.lyric_color_layout), !hasError);
            ViewUtils.setVisible(rootView.findViewById(R.id.lyric_adjust_settings), hasError);
        }
    }

    /**
     * Formats a millisecond offset as seconds: 0 shows the "normal" string, -1500 shows "-1.5s"
     * because the float keeps its own minus sign, and 250 shows "+0.25s" with the plus added by
     * hand.
     */
    private void updateOffsetText(int i) {
        if (offsetText != null) {
            if (i == 0) {
                offsetText.setText(R.string.lrc_time_normal);
            } else if (i < 0) {
                offsetText.setText(i / 1000.0f + "s");
            } else {
                offsetText.setText("+" + (i / 1000.0f) + "s");
            }
        }
    }

    /**
     * Despite its name, this stores the value as the lyric size. It broadcasts only when the value
     * differs from the stored one, so repeating the same size sends no event.
     */
    private static void applyLyricOffset(int i) {
        if (i != AppSettings.getInstance().getLyricSize()) {
            AppSettings.getInstance().setLyricSize(i);
            AudioController.getInstance().notifyListeners(new LyricStyleEvent(true, false, false, false, false));
        }
    }

    /**
     * The flag travels in the arguments under "TimestampError" and is read back in
     * createContentView. The show tag must match the one syncTimestampError looks up.
     */
    public static void showLyricSettings(BaseActivity baseActivity, boolean b) {
        LyricSettingDialog lyricSettingDialog = new LyricSettingDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("TimestampError", b);
        lyricSettingDialog.setArguments(bundle);
        lyricSettingDialog.show(baseActivity.getSupportFragmentManager(), "DialogLyricSetting");
    }

    @Override
    public View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.dialog_lyric_setting, null);

        View minusButton = rootView.findViewById(R.id.lyric_size_minus);
        // Widens the touch area of the small size buttons: 8dp for minus and 6dp for plus.
        ViewUtils.setTouchPadding(minusButton, DensityUtils.dip2px(this.activity, 8.0f));
        minusButton.setOnClickListener(this);

        View plusButton = rootView.findViewById(R.id.lyric_size_plus);
        ViewUtils.setTouchPadding(plusButton, DensityUtils.dip2px(this.activity, 6.0f));
        plusButton.setOnClickListener(this);

        // Seek bar progress 0..8 stands for lyric sizes 14..22
        seekBar = (SeekBar) rootView.findViewById(R.id.lyric_seek_bar);
        // With a stored size of 18 the progress becomes 4. The listener is attached only after the
        // initial setProgress, and onProgressChanged ignores changes not made by the user.
        int lyricSize = AppSettings.getInstance().getLyricSize();
        seekBar.setMax(8);
        seekBar.setProgress(lyricSize - 14);
        seekBar.setOnSeekBarChangeListener(this);

        ColorSelectView colorSelectView = (ColorSelectView) rootView.findViewById(R.id.lyric_color_select);
        colorSelectView.setColor(AppSettings.getInstance().getLyricColor());
        colorSelectView.setOnColorChangedListener(this);

        deskSelectView = rootView.findViewById(R.id.lyric_desk_select);
        deskSelectView.setOnClickListener(this);

        SelectBox selectBox = (SelectBox) rootView.findViewById(R.id.lyric_auto_scroll_select);
        // Auto-scroll defaults to off when the key has never been saved.
        selectBox.setSelected(AppSettings.getInstance().getBoolean("lyric_auto_scroll", false));

        // Shows a toast for the new state, saves it, and broadcasts with only the auto-scroll flag
        // set.
        selectBox.setOnSelectChangedListener((box, fromUser, selected) -> {
            ToastUtil.show(activity, selected ? R.string.lyric_auto_scroll_on : R.string.lyric_auto_scroll_off);
            AppSettings.getInstance().putBoolean("lyric_auto_scroll", selected);
            AudioController.getInstance().notifyListeners(new LyricStyleEvent(false, false, true, false, false));
        });

        offsetText = (TextView) rootView.findViewById(R.id.lyric_adjust_text);

        rootView.findViewById(R.id.lyric_adjust_settings).setOnClickListener(this);
        rootView.findViewById(R.id.lyric_feedback).setVisibility(View.GONE);

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.lyric_align_layout);
        // Alignment defaults to index 1 and typeface to index 0. Both groups are built from the
        // same layout and told apart by "alignButton" and "typefaceButton", the same keys
        // applyTheme matches.
        int alignIndex = AppSettings.getInstance().getInt("lyric_align", 1);
        ToggleGroup toggleGroup = new ToggleGroup();
        toggleGroup.init(linearLayout, "alignButton");
        toggleGroup.setCheckedIndex(alignIndex);

        // Saves the chosen alignment index and broadcasts with only the alignment flag set.
        toggleGroup.setOnCheckedChangeListener((view, index) -> {
            AppSettings.getInstance().putInt("lyric_align", index);
            AudioController.getInstance().notifyListeners(new LyricStyleEvent(false, false, false, true, false));
            return true;
        });

        int styleIndex = AppSettings.getInstance().getInt("lyric_style", 0);
        ToggleGroup toggleGroup2 = new ToggleGroup();
        toggleGroup2.init(linearLayout, "typefaceButton");
        toggleGroup2.setCheckedIndex(styleIndex);

        // Saves the chosen typeface index and broadcasts with only the typeface flag set.
        toggleGroup2.setOnCheckedChangeListener((view, index) -> {
            AppSettings.getInstance().putInt("lyric_style", index);
            AudioController.getInstance().notifyListeners(new LyricStyleEvent(false, false, false, false, true));
            return true;
        });

        // The desk switch starts from the stored availability; afterwards onDeskLyricStateChanged
        // keeps it in step.
        ViewUtils.setEnabledState(deskSelectView, AppSettings.getInstance().isDeskLyricAvailable());
        // Needs arguments to be present, as supplied by showLyricSettings; a dialog created
        // without them would fail here.
        updateSettingsVisibility(getArguments().getBoolean("TimestampError"));
        // Fills the offset text from the current track; onMusicChanged reads the track's offset,
        // so a track must be present.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        // Registered last so callbacks only arrive once deskSelectView is assigned; removed again
        // in onDestroy.
        DeskLyricManager.getInstance().addListener(this);
        return rootView;
    }

    @Override
    public void onDeskLyricStateChanged(boolean selected) {
        if (deskSelectView != null) {
            ViewUtils.setEnabledState(deskSelectView, selected);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags change the size: progress 3 maps to size 17. Programmatic changes from
        // the minus and plus buttons apply the size themselves.
        if (fromUser) {
            applyLyricOffset(progress + 14);
        }
    }

    @Override
    public void onColorChanged(int i) {
        // Saves the picked colour and broadcasts with only the colour flag set.
        AppSettings.getInstance().setLyricColor(i);
        AudioController.getInstance().notifyListeners(new LyricStyleEvent(false, true, false, false, false));
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // The skin's dialog card, which its text colours are meant for.
        return ThemeManager.getInstance().getCurrentSkin().getDialogBackground();
    }

    /**
     * Styles child views by the theme key in obj and returns true for each key handled here.
     * Unknown keys fall through to the base dialog.
     */
    @Override
    public boolean applyTheme(ThemeSkin themeSkin, Object obj, View view) {
        ColorStateList createTintColor;
        Drawable createRoundedDrawable;
        if ("lyricSettingsSeek".equals(obj)) {
            SeekBar bar = (SeekBar) view;
            bar.setProgressDrawable(DrawableUtils.createProgressDrawable(themeSkin.getThemeColor(), themeSkin.getPrimaryColor(), 8));
            bar.setThumbColor(themeSkin.getPrimaryColor());
            return true;
        } else if ("dialogTitle".equals(obj) || "dialogTitleColor".equals(obj)) {
            ((TextView) view).setTextColor(themeSkin.getTextColor());
            return true;
        } else if ("dialogSelectBox".equals(obj)) {
            createTintColor = StateListUtils.createSelectorColor(ThemeColors.getTextColor(themeSkin.getSkinType()), themeSkin.getPrimaryColor(), ThemeColors.getAccentColor(themeSkin.getSkinType()));
            ImageViewCompat.setImageTintList((ImageView) view, createTintColor);
            return true;
        } else if ("alignButton".equals(obj)) {
            Drawable createSolidDrawable = DrawableUtils.createSolidDrawable(0, themeSkin.getThemeColor());
            createTintColor = StateListUtils.createSelectorColor(ThemeColors.getTextColor(themeSkin.getSkinType()), themeSkin.getPrimaryColor(), ThemeColors.getAccentColor(themeSkin.getSkinType()));
            ImageViewCompat.setImageTintList((ImageView) view, createTintColor);
            ViewUtils.setBackground(view, createSolidDrawable);
            return true;
        } else if ("typefaceButton".equals(obj)) {
            createTintColor = StateListUtils.createSelectorColor(ThemeColors.getTextColor(themeSkin.getSkinType()), themeSkin.getPrimaryColor(), ThemeColors.getAccentColor(themeSkin.getSkinType()));
            createRoundedDrawable = DrawableUtils.createRoundedDrawable(0, themeSkin.getThemeColor(), DensityUtils.dip2px(view.getContext(), 4.0f));
            ((TextView) view).setTextColor(createTintColor);
            ViewUtils.setBackground(view, createRoundedDrawable);
            return true;
        } else if ("dialogSizeBtn".equals(obj)) {
            int color = themeSkin.getThemeColor();
            // An alpha of 102 out of 255 gives the size buttons a 40% opaque variant of the theme
            // colour for their second tint state.
            int alphaComponent = ColorUtils.setAlphaComponent(color, 102);
            createTintColor = StateListUtils.createTintColor(color, alphaComponent);
            ImageViewCompat.setImageTintList((ImageView) view, createTintColor);
            return true;
        } else {
            return super.applyTheme(themeSkin, obj, view);
        }
    }

    @Override
    public void onClick(View view) {
        // The desk switch's selected state is its current on or off state. Turning it on first
        // checks the permission. If missing, a permission dialog opens with request code 15, and
        // the callback set in onResume enables the desk lyric once the grant comes back. Turning
        // it off needs no check.
        if (view.getId() == R.id.lyric_desk_select) {
            if (!view.isSelected()) {
                if (!ConfirmDialogHelper.hasPermission(getContext())) {
                    ConfirmDialogHelper.showPermissionDialog(this.activity, ((BMusicActivity) this.activity).getString(R.string.float_window_permission_tip), 15);
                } else {
                    DeskLyricManager.getInstance().setEnabled(true);
                }
            } else {
                DeskLyricManager.getInstance().setEnabled(false);
            }
        } else if (view.getId() == R.id.lyric_adjust_settings) {
            // Closes this dialog before opening the adjust dialog on the same fragment manager.
            dismiss();
            LyricAdjustDialog.newInstance().show(getFragmentManager(), null);
        } else if (view.getId() == R.id.lyric_feedback) {
            dismiss();
            LyricFeedbackDialog.newInstance().show(getFragmentManager(), (String) null);
        } else if (view.getId() == R.id.lyric_size_minus) {
            // Stops at progress 0. Progress 5 becomes 4, which applies size 18 directly, since the
            // setProgress call alone does not count as a user change.
            int progress = seekBar.getProgress();
            if (progress > 0) {
                seekBar.setProgress(progress - 1);
                applyLyricOffset((progress - 1) + 14);
            }
        } else if (view.getId() == R.id.lyric_size_plus) {
            int progress = seekBar.getProgress();
            // Stops at the seek bar maximum of 8, which is size 22.
            if (progress < seekBar.getMax()) {
                seekBar.setProgress(progress + 1);
                applyLyricOffset((progress + 1) + 14);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown so DeskLyricManager no longer calls back into a
        // destroyed dialog.
        DeskLyricManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the desk lyric on once the permission request with code 15 reports success
        ConfirmDialogHelper.requestPermission(this.activity, 15, new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted) {
                // A denied request leaves the desk lyric off and the switch unchanged.
                if (granted) {
                    DeskLyricManager.getInstance().setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // Unlocked for the length of a drag and locked again on release; these two calls must stay
        // paired.
        setTouchLocked(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        setTouchLocked(true);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // The track's offset is in milliseconds and is shown through updateOffsetText.
        updateOffsetText(music.getLyricOffset());
    }

    /**
     * No action here; the switch's enabled state follows onDeskLyricStateChanged instead.
     */
    @Override
    public void onDeskLyricEnabled(boolean enabled) {

    }
}
