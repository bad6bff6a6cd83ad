package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout measured by a size rule: a square as wide as it may be unless setSquare gives another
 * rule (a fixed size, a ratio of the width, or a callback).
 */
public class SquareRelativeLayout extends RelativeLayout {
    private SquareColors.Square square = SquareColors.of(0, 1f);

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSquare(SquareColors.Square square) {
        this.square = square;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (square != null) {
            int[] specs = square.measure(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            widthMeasureSpec = specs[0];
            heightMeasureSpec = specs[1];
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
