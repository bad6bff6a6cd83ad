package com.prisario.music.view.square;

import android.view.View;

/**
 * Size rule for a square whose side is the available width times a factor (1 fills the width,
 * 0.6 takes 60% of it).
 */
public class SquareRatio implements SquareColors.Square {
    private final float factor;

    public SquareRatio(float factor) {
        this.factor = factor;
    }

    @Override
    public int[] measure(int width, int height) {
        int side = (int) (width * factor);
        int spec = View.MeasureSpec.makeMeasureSpec(side, View.MeasureSpec.EXACTLY);
        return new int[]{spec, spec};
    }
}
