package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout at least as tall as a height set from code, whatever its parent offers (its
 * weighted children take the rest), and taller where its content needs it; 0 means normal
 * measuring.
 */
public class FixedHeightLinearLayout extends LinearLayout {

    public FixedHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixedHeight(float height) {
        setMinimumHeight(Math.round(height));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A parent that offers less than the fixed height would cap it; measured freely instead
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                && MeasureSpec.getSize(heightMeasureSpec) < getMinimumHeight()) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
