/*
 * Moves a bottom banner with 250 ms translationY animations over its own height. show() and hide()
 * each cancel the running animation first. hide() goes GONE and resets the translation to 0 only
 * when its slide ends, and a view with no height yet switches state at once.
 */
package com.prisario.music.view.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that slides up from the bottom edge over the content. hide() slides it down out of
 * sight and then removes it from layout; show() brings it back.
 */
public class SlidingBannerLayout extends FrameLayout {
    private static final long DURATION = 250;

    public SlidingBannerLayout(Context context) {
        super(context);
    }

    public SlidingBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isShowing() {
        // False during either slide, since the translation is then non-zero.
        return getVisibility() == VISIBLE && getTranslationY() == 0;
    }

    public void show() {
        animate().cancel();
        setVisibility(VISIBLE);
        // Before the first layout the height is 0, so there is no distance to slide; the banner
        // just appears.
        if (getHeight() == 0) {
            setTranslationY(0);
            return;
        }
        setTranslationY(getHeight());
        animate().translationY(0).setDuration(DURATION).setListener(null).start();
    }

    public void hide() {
        animate().cancel();
        if (getVisibility() != VISIBLE || getHeight() == 0) {
            setVisibility(GONE);
            return;
        }
        animate().translationY(getHeight()).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's animator is reused by later calls, so the listener is cleared here to
                // keep this GONE step from running at the end of them.
                animate().setListener(null);
                setVisibility(GONE);
                setTranslationY(0);
            }
        }).start();
    }
}
