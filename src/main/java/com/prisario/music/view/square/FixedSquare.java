package com.prisario.music.view.square;

import android.view.View;

/**
 * Size rule that always gives the same width and height in pixels.
 */
public class FixedSquare implements SquareColors.Square {
    private final int width;
    private final int height;

    public FixedSquare(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int[] measure(int availableWidth, int availableHeight) {
        return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
    }
}
