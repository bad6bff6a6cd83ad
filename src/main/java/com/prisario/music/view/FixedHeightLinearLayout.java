package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout measured at a height set from code, whatever its parent offers; 0 means normal
 * measuring.
 */
public class FixedHeightLinearLayout extends LinearLayout {
    private int fixedHeight;

    public FixedHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixedHeight(float height) {
        int value = Math.round(height);
        if (fixedHeight != value) {
            fixedHeight = value;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
