package app.ui.common;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.music.view.SelectBox;

import java.util.ArrayList;
import java.util.List;

/**
 * Guards controls that only work while an effect is switched on: a touch that lands on one of
 * the intercept views while the enable box is off is swallowed, and the box is pulsed to show
 * where to switch the effect on.
 */
public class EffectController {
    private final List<View> interceptViews = new ArrayList<>();
    private final Rect rect = new Rect();
    private SelectBox enableBox;

    public void setEnableBox(SelectBox box) {
        this.enableBox = box;
    }

    public SelectBox getEnableBox() {
        return enableBox;
    }

    public void addInterceptView(View view) {
        if (view != null && !interceptViews.contains(view)) {
            interceptViews.add(view);
        }
    }

    /**
     * Forgets the intercept views, for example when their page is destroyed.
     */
    public void clear() {
        interceptViews.clear();
    }

    protected boolean isIntercepting() {
        return enableBox != null && !enableBox.isSelected();
    }

    /**
     * Returns true when the touch was swallowed because it hit a guarded view.
     */
    public boolean handleTouch(MotionEvent event) {
        if (!isIntercepting()) {
            return false;
        }
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        for (View view : interceptViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    showHint(enableBox);
                }
                return true;
            }
        }
        return false;
    }

    protected void showHint(SelectBox box) {
        box.animate().cancel();
        box.animate().scaleX(1.3f).scaleY(1.3f).setDuration(150)
                .withEndAction(() -> box.animate().scaleX(1f).scaleY(1f).setDuration(150).start())
                .start();
    }
}
