/*
 * Plays a short scale animation on a view through one shared instance; animate and play do the
 * same thing.
 */
package helper;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * The little "pop" of a favourite button when it is toggled: it shrinks and springs back.
 */
public class FavouriteAnimator {
    private static final FavouriteAnimator INSTANCE = new FavouriteAnimator();

    public static FavouriteAnimator getInstance() {
        return INSTANCE;
    }

    public void play(View view) {
        // Both axes run together from 60% to full size, so the view grows evenly.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 0.6f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.6f, 1f));
        set.setDuration(400);
        // An overshoot tension of 3 makes the scale pass 1 briefly and then settle, which gives
        // the spring over the 400 ms.
        set.setInterpolator(new OvershootInterpolator(3f));
        set.start();
    }

    public void animate(View view) {
        play(view);
    }
}
