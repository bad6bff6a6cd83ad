/*
 * Two stateless view helpers: one fades a view in or out over 200 ms using the view's own
 * animator, the other switches collapse-on-scroll for app bars that are direct children of a
 * layout.
 */
package anim;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.appbar.AppBarLayout;

public class AnimUtil {

    private static final long FADE_DURATION = 200L;

    /**
     * Fades the view in, or fades it out and then removes it from the layout.
     */
    public static void setVisible(final View view, boolean visible) {
        // Cancelling first means a fade-out still running cannot fire its end action and hide the
        // view after a fade-in has started.
        view.animate().cancel();
        if (visible) {
            // Alpha is reset to 0 only for a hidden view, so a visible or half-faded view fades
            // from its current alpha without flashing.
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(FADE_DURATION).start();
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(FADE_DURATION)
                    .withEndAction(() -> view.setVisibility(View.GONE)).start();
        }
    }

    /**
     * Lets the app bars inside the layout collapse on scroll, or keeps them expanded and fixed.
     */
    public static void setCollapseEnabled(ViewGroup layout, boolean enabled) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (!(child instanceof AppBarLayout)) {
                continue;
            }
            AppBarLayout appBar = (AppBarLayout) child;
            if (!enabled) {
                // Expanded at once before the flags are cleared, so a bar cannot stay collapsed
                // once scrolling no longer moves it.
                appBar.setExpanded(true, false);
            }
            for (int j = 0; j < appBar.getChildCount(); j++) {
                View bar = appBar.getChildAt(j);
                // The cast needs every child of an AppBarLayout to carry
                // AppBarLayout.LayoutParams.
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) bar.getLayoutParams();
                params.setScrollFlags(enabled ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED : 0);
                bar.setLayoutParams(params);
            }
        }
    }
}
