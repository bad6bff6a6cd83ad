/*
 * Shows two feedback choices. Tapping either one closes the dialog and shows a success toast;
 * nothing else is done with the choice.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dialog.menu.BaseDialog;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtils;
import util.ToastUtil;
import util.ViewUtils;

public class LyricFeedbackDialog extends BaseDialog implements View.OnClickListener {

    public static LyricFeedbackDialog newInstance() {
        return new LyricFeedbackDialog();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_lyric_feedback, null);
        // Both options share this dialog as listener, and onClick does not check which one was
        // tapped.
        view.findViewById(R.id.lyric_feedback_1).setOnClickListener(this);
        view.findViewById(R.id.lyric_feedback_2).setOnClickListener(this);
        return view;
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object key, View v) {
        if ("dialogItem".equals(key)) {
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(skin.getDialogTextColor());
                int strokeWidth = DensityUtils.dpToPx(v.getContext(), 2.0f);
                // The fill colour depends on the theme: black at alpha 0x0D for light themes,
                // white at alpha 0x0D for dark ones. The stroke is 2 dp converted to pixels.
                ViewUtils.setBackground(v, DrawableUtils.createItemBackground(skin.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF, skin.getDialogPressedColor(), strokeWidth));
            }
            return true;
        } else {
            return super.applyTheme(skin, key, v);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, and the toast uses the tapped view's context.
        dismiss();
        ToastUtil.show(v.getContext(), R.string.lyric_feedback_succeed);
    }
}
