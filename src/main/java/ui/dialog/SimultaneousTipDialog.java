/*
 * Shows a tip dialog with a fixed message, 12dp rounded corners and a themed header image; its OK
 * button dismisses it. applyNightMode recolors the header square and is called from onCreateView
 * once the view exists.
 */
package ui.dialog;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareColors;

import app.dialog.menu.ThemeDialogFragment;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtils;
import util.ViewUtils;

import shape.CornerUtils;

public class SimultaneousTipDialog extends ThemeDialogFragment implements View.OnClickListener {

    private SquareImageView squareImage;

    public static SimultaneousTipDialog newInstance() {
        return new SimultaneousTipDialog();
    }

    /**
     * dialogButtonOK gets a round selector whose 1000dp radius far exceeds the button size.
     * dialogImage gets a theme-colored fill rounded only on its top two corners, matching the 12dp
     * clip on the root view.
     */
    @Override
    public boolean applyTheme(ThemeSkin t, Object attr, View v) {
        if ("dialogButtonOK".equals(attr)) {
            int radius = DensityUtils.dp2px(v.getContext(), 1000);
            ViewUtils.setBackground(v, DrawableUtils.createRoundSelector(t.getThemeColor(), 0x1aFFFFFF, radius));
            return true;
        } else if ("dialogImage".equals(attr)) {
            int radius = DensityUtils.dp2px(v.getContext(), 12);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(t.getThemeColor());
            gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            ViewUtils.setBackground(v, gradientDrawable);
            return true;
        }
        return super.applyTheme(t, attr, v);
    }

    /**
     * The null check covers calls made before onCreateView has assigned squareImage; onCreateView
     * calls this itself once the view exists.
     */
    @Override
    protected void applyNightMode(boolean night) {
        if (squareImage != null) {
            squareImage.setSquare(SquareColors.of(0, nightMode ? 0.24f : 0.30f));
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
        // Clips the whole content to 12dp rounded corners.
        CornerUtils.clipRoundCorners(rootView, DensityUtils.dp2px(activity, 12));
        squareImage = rootView.findViewById(R.id.dialog_title);

        rootView.findViewById(R.id.dialog_button_ok).setOnClickListener(this);

        String msg = activity.getString(R.string.simultaneous_play_dialog_msg_2);
        TextView messageView = rootView.findViewById(R.id.dialog_message);
        messageView.setText(msg);
        applyNightMode(nightMode);
        return rootView;
    }


}
