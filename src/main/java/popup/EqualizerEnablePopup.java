/*
 * Shows an anchored popup with a rounded background in the caller's color, dropped 8dp below its
 * anchor view. When built as scrollable and the anchor's top is above the screen, it first walks
 * up the view parents and scrolls one of them back to the top. Otherwise it first broadcasts an
 * EqualizerPopupEvent through AudioController. The popup takes no focus, and a touch outside it
 * dismisses it.
 */
package popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import com.prisario.music.activity.base.BaseActivity;

import media.music.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtils;
import util.RtlUtils;

import player.control.AudioController;

import event.EqualizerPopupEvent;

import basepopup.BaseAnchorPopup;

public class EqualizerEnablePopup extends BaseAnchorPopup {

    private final int color;
    private final boolean scrollable;

    public EqualizerEnablePopup(BaseActivity activity, int color, boolean scrollable) {
        super(activity, true);
        this.color = color;
        this.scrollable = scrollable;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_enable_equalizer;
    }

    @Override
    protected Drawable getBackground() {
        // The corner radius is 4dp converted to pixels for this activity's density, and the fill
        // is the color passed to the constructor.
        return DrawableUtils.createRoundRectDrawable(DensityUtils.dp2px(activity, 4.0f), this.color);
    }

    @Override
    protected boolean isFocusable() {
        return false;
    }

    @Override
    protected boolean isOutsideTouchable() {
        return true;
    }

    @Override
    protected void showAt(View anchor) {
        int[] location = new int[2];
        // The method fills [x, y] in screen pixels, so a negative y means the anchor's top edge is
        // above the top of the screen.
        anchor.getLocationOnScreen(location);
        if (scrollable) {
            if (location[1] < 0) {
                // Anchor is off screen: scroll the nearest vertically scrollable ancestor back to the top
                View parent = anchor;
                while (true) {
                    ViewParent viewParent = parent.getParent();
                    if (!(viewParent instanceof View)) {
                        break;
                    }
                    View parentView = (View) viewParent;
                    // An ancestor that cannot scroll further down is skipped, even if it is
                    // scrolled. If no ancestor qualifies, the loop ends once getParent stops
                    // returning a View.
                    if (parentView.canScrollVertically(1)) {
                        parentView.scrollTo(0, 0);
                        break;
                    }
                    parent = parentView;
                }
            }
        } else {
            AudioController.getInstance().notifyListeners(new EqualizerPopupEvent());
        }
        // In RTL the x offset is minus the anchor's width, which shifts the popup left by that
        // width. The y offset is always 8dp.
        popupWindow.showAsDropDown(anchor, RtlUtils.isRtl(activity) ? -anchor.getWidth() : 0, DensityUtils.dp2px(activity, 8.0f));
    }
}
