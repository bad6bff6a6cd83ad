package model;

import android.content.res.ColorStateList;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.view.SelectBox;

import app.ui.common.EffectController;
import popup.EqualizerEnablePopup;

/**
 * The equalizer screen's guard: on the EQ page, touches on the band and knob controls are
 * swallowed while the equalizer is off, the enable box flashes in the accent colour and the
 * enable tip drops down from it (scrolling the page back when the box is off screen).
 */
public class EqualizerController extends EffectController {
    private final ActivityEqualizer activity;
    private int accentColor;
    private boolean equalizerMode = true;
    private EqualizerEnablePopup enablePopup;
    private Runnable restoreTint;

    public EqualizerController(ActivityEqualizer activity) {
        this.activity = activity;
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
    }

    /**
     * True while the EQ page is shown; the VOL page has no guarded controls.
     */
    public void setEqualizerMode(boolean equalizerMode) {
        this.equalizerMode = equalizerMode;
    }

    @Override
    protected boolean isIntercepting() {
        return equalizerMode && !activity.isFinishing() && super.isIntercepting();
    }

    @Override
    protected void showHint(SelectBox box) {
        if (restoreTint != null) {
            box.removeCallbacks(restoreTint);
            restoreTint.run();
        }
        ColorStateList tint = ImageViewCompat.getImageTintList(box);
        ImageViewCompat.setImageTintList(box, ColorStateList.valueOf(accentColor));
        super.showHint(box);
        if (enablePopup == null) {
            enablePopup = new EqualizerEnablePopup(activity, accentColor, true);
        }
        enablePopup.show(box);
        restoreTint = () -> {
            ImageViewCompat.setImageTintList(box, tint);
            restoreTint = null;
        };
        box.postDelayed(restoreTint, 300);
    }
}
