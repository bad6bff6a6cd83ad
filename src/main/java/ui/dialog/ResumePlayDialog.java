/*
 * Asks whether to resume playback, with a checkbox to stop asking and an optional
 * simultaneous-play checkbox that is handled only when its view is set. OK writes any changed
 * settings to AppSettings and then starts playback through AudioController; cancel only closes. A
 * static isShowing flag is raised when the content view is built and cleared when it is destroyed.
 * show() skips while that flag is set.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;

import app.dialog.menu.BaseDialog;
import player.control.AudioController;
import player.control.PlaySessionManager;

import event.SimultaneousPlayEvent;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.StateListUtils;
import util.DensityUtils;
import util.DrawableUtils;
import util.ViewUtils;

import helper.AppSettings;

public class ResumePlayDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Shared by all instances; it is true from createContentView until onDestroyView.
     */
    public static boolean isShowing;
    private ImageView resumeSelectView;

    public static ResumePlayDialog newInstance() {
        return new ResumePlayDialog();
    }

    private ImageView simultaneousSelectView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_resume_play, null);
        resumeSelectView = view.findViewById(R.id.dialog_extra_select);
        view.findViewById(R.id.dialog_extra_layout).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        isShowing = true;
        return view;
    }

    @Override
    protected float getWidthRatio() {
        return 0.6f;
    }

    @Override
    public boolean applyTheme(ThemeSkin themeSkin, Object mark, View view) {
        if ("dialogResumePlayIcon".equals(mark)) {
            // White skins get a separate drawable rather than a tint.
            if (themeSkin.isWhiteSkin()) {
                ((ImageView) view).setImageResource(R.drawable.ic_dialog_resume_play_w);
            } else {
                ((ImageView) view).setImageResource(R.drawable.ic_dialog_resume_play);
            }
            return true;
        } else if ("dialogSelectBox".equals(mark)) {
            // For both the select-box and message marks, TextViews take a plain colour that
            // depends on the skin. ImageViews get a selected-state list that switches to the theme
            // colour when selected.
            int color = themeSkin.isWhiteSkin() ? 0x4d000000 : 0x66ffffff;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createSelectedColorList(color, themeSkin.getThemeColor()));
            }
            return true;
        } else if ("dialogMessage".equals(mark)) {
            int color = themeSkin.isWhiteSkin() ? 0x80000000 : 0x99ffffff;
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createSelectedColorList(color, themeSkin.getThemeColor()));
            }
            return true;
        } else if ("dialogButtonCancel".equals(mark)) {
            // The cancel button is a 48dp-radius rounded selector made from two translucent fills,
            // dark on white skins and light otherwise, with a matching text colour.
            int buttonColor1 = (themeSkin.isWhiteSkin()) ? 0x1a000000 : 0x1affffff;
            int buttonColor2 = (themeSkin.isWhiteSkin()) ? 0x0d000000 : 0x33ffffff;
            int radius = DensityUtils.dp2px(view.getContext(), 48f);
            int textColor = themeSkin.isWhiteSkin() ? 0x8a000000 : 0xffffffff;
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(buttonColor2, buttonColor1, radius));
            if (view instanceof TextView) ((TextView) view).setTextColor(textColor);
            return true;
        } else if ("dialogButtonResume".equals(mark)) {
            int radius = DensityUtils.dp2px(view.getContext(), 48f);
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(themeSkin.getThemeColor(), 0x1affffff, radius));
            return true;
        }
        return super.applyTheme(themeSkin, mark, view);
    }

    @Override
    public void onSheetStateChanged(boolean sheetClose) {
        super.onSheetStateChanged(sheetClose);
        // A closed sheet dismisses with state loss allowed, which, unlike dismiss(), does not
        // throw if the host state has already been saved.
        if (sheetClose) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_extra_layout) {
            resumeSelectView.setSelected(!resumeSelectView.isSelected());
        } else if (v.getId() == R.id.dialog_simultaneous_play_layout) {
            if (simultaneousSelectView != null) {
                simultaneousSelectView.setSelected(!simultaneousSelectView.isSelected());
            }
        } else if (v.getId() == R.id.dialog_button_ok) {
            dismiss();
            // The checkbox means stop asking, so the stored resume_play_dialog value is its
            // inverse; a ticked box stores false. Each setting is written only when it differs
            // from the stored one, whose default is true here and false for simultaneous_play.
            boolean checkResumed = !resumeSelectView.isSelected();
            if (checkResumed != AppSettings.getInstance().getBoolean("resume_play_dialog", true)) {
                AppSettings.getInstance().putBoolean("resume_play_dialog", checkResumed);
            }
            if (simultaneousSelectView != null) {
                boolean checkSimultaneousPlaying = simultaneousSelectView.isSelected();
                if (checkSimultaneousPlaying != AppSettings.getInstance().getBoolean("simultaneous_play", false)) {
                    AppSettings.getInstance().putBoolean("simultaneous_play", checkSimultaneousPlaying);
                    // These calls run only when the simultaneous setting actually changed.
                    // setResumePlay then receives the resume choice, and listeners get the new
                    // simultaneous state.
                    PlaySessionManager.getInstance().setResumePlay(checkResumed);
                    AudioController.getInstance().notifyListeners(new SimultaneousPlayEvent(checkSimultaneousPlaying));
                }
            }
            // OK always starts playback, whatever the checkboxes say.
            AudioController.getInstance().play();
        } else if (v.getId() == R.id.dialog_button_cancel) {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isShowing = false;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Calls made while isShowing is true are dropped without showing anything.
        if (!isShowing) {
            super.show(manager, tag);
        }
    }

}
