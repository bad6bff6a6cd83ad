/*
 * Shows a dialog where the user edits lyric text and then starts a network lyric search with it.
 * The text travels through TempStore rather than the argument Bundle: newInstance stores it under
 * a fixed key, and createContentView reads it back into the input field. The OK handler checks the
 * edited text, dismisses the dialog and passes the text to the hosting search activity. applyTheme
 * styles the input and buttons by their theme attribute names.
 */
package ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.view.LyricScrollView;

import app.dialog.menu.BaseDialog;

import java.util.Arrays;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextUtil;
import util.ScreenUtils;
import util.TempStore;
import util.ToastUtil;
import util.ViewUtils;

public class LyricNetSaveDialog extends BaseDialog implements View.OnClickListener {

    private String lyricContent;
    private EditText inputView;

    public static LyricNetSaveDialog newInstance(String lrc) {

        LyricNetSaveDialog importDialog = new LyricNetSaveDialog();
        // The Bundle stays empty but still has to be set, because createContentView reads the
        // stored lyric only when getArguments() is non-null.
        Bundle args = new Bundle();
        TempStore.put("DialogLyricNetSave_lyricContent", lrc);
        importDialog.setArguments(args);
        return importDialog;
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup items, Bundle savedInstanceState) {
        if (getArguments() != null) {
            lyricContent = (String) TempStore.get("DialogLyricNetSave_lyricContent", true);
        }
        View rootView = inflater.inflate(R.layout.dialog_lrc_net_save, null);
        rootView.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        View ok = rootView.findViewById(R.id.dialog_button_ok);
        ok.setOnClickListener(this);

        LyricScrollView scrollView = rootView.findViewById(R.id.lrc_edit_scroll_view);
        // Caps the lyric area at 52% of the screen height, e.g. 1040 px on a 2000 px tall screen,
        // so long lyrics scroll inside it.
        scrollView.setMaxHeight((int) (ScreenUtils.getScreenHeight(activity) * 0.52f));
        // Reports to the base dialog that the lyric area is being touched from ACTION_DOWN until
        // ACTION_UP or ACTION_CANCEL, so the flag is cleared however the gesture ends.
        scrollView.setOnDispatchTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setContentScrolling(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setContentScrolling(false);
            }
        });

        inputView = rootView.findViewById(R.id.lrc_edit_input);
        inputView.setText(lyricContent);


        return rootView;
    }

    @Override
    protected int getCornerMask() {
        return 0b00010000;
    }

    /**
     * Handles the four attribute names used by this layout and returns true for each; any other
     * attribute falls through to BaseDialog.
     */
    @Override
    public boolean applyTheme(ThemeSkin t, Object attr, View v) {
        if ("dialogEditText".equals(attr)) {
            TextView editText = (TextView) v;
            editText.setTextColor(t.getTextColorPrimary());
            editText.setHintTextColor(t.getTextColorSecondary());
            editText.setHintTextColor(t.isLightTheme()?0x4D000000:0x4DFFFFFF);
            ViewUtils.setBackground(v, new ColorDrawable(Color.TRANSPARENT));
            return true;
        } else if ("dialogEditTextBackground".equals(attr)) {
            // The input background is only a 1.5dp stroked outline with 8dp corners; no fill color
            // is set here.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(DensityUtils.dp2px(v.getContext(), 1.5f), t.isLightTheme() ? 0x1A000000 : 0x26FFFFFF);
            gradientDrawable.setCornerRadius(DensityUtils.dp2px(v.getContext(), 8));
            ViewUtils.setBackground(v, gradientDrawable);
            return true;
        } else if ("dialogButtonCancel".equals(attr)) {
            int fillColor = t.isLightTheme() ? 0x1A000000 : 0x1AFFFFFF;
            int titleColor = t.isLightTheme() ? 0x8A000000 : 0xFFFFFFFF;

            int radius = DensityUtils.dp2px(v.getContext(), 48);
            ViewUtils.setBackground(v, DrawableUtils.createRoundSelector(t.isLightTheme() ? 0x0D000000 : 0x33FFFFFF, fillColor, radius));
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(titleColor);
            }
            return true;

        } else if ("dialogButtonImport".equals(attr)) {

            int radius = DensityUtils.dp2px(v.getContext(), 48);
            ViewUtils.setBackground(v, DrawableUtils.createRoundSelector(t.getThemeColor(), 0x1aFFFFFF, radius));
            return true;
        }
        return super.applyTheme(t, attr, v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_ok:
                String content = EditTextUtil.getText(inputView, true);
                // Empty input keeps the dialog open and shows a toast instead of starting a
                // search.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(activity, R.string.equalizer_edit_input_error, Toast.LENGTH_SHORT);
                    return;
                }
                // The host activity is cast to ActivityLrcNetSearch, so the OK path works only
                // when the dialog is shown from that activity.
                dismiss();
                ((ActivityLrcNetSearch) activity).searchLyric(content);
                break;

            case R.id.dialog_button_cancel:
                dismiss();
                break;

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Moves focus to the lyric input each time the dialog resumes.
        inputView.requestFocus();
    }

    /**
     * Radii are four corner pairs in GradientDrawable order. Filling indices 0 to 3 rounds the
     * top-left and top-right corners by 16dp and leaves the bottom corners square.
     */
    @Override
    protected float[] getCornerRadii() {
        float[] radii = new float[8];
        Arrays.fill(radii, 0, 4, DensityUtils.dp2px(activity, 16));
        return radii;
    }


}
