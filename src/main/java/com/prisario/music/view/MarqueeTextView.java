package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line text that scrolls sideways when it does not fit, without needing focus. With
 * horizontal scrolling off it is cut with an ellipsis instead.
 */
public class MarqueeTextView extends AppCompatTextView {
    private boolean scrollable = true;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setMarqueeRepeatLimit(-1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    public void setHorizontalScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        setEllipsize(scrollable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
    }

    /**
     * A marquee runs only on a focused (or selected) TextView, so report focus while scrolling is
     * wanted.
     */
    @Override
    public boolean isFocused() {
        return scrollable || super.isFocused();
    }
}
