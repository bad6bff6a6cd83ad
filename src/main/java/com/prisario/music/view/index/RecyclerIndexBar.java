/*
 * Splits the padded height into one equal cell per letter from setIndexes, draws each letter
 * centred in its cell and maps a touch's Y to the same cells. Two marks share the highlight
 * colour: currentIndex, set from outside as the list scrolls, and touchedIndex, set only during a
 * touch, which also tints the background. A touch moves both marks and notifies the listener each
 * time the finger enters a different cell.
 */
package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical strip of section letters beside a list. Touching or dragging over it reports the
 * letter under the finger; the letter of the section on screen is drawn highlighted.
 */
public class RecyclerIndexBar extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> indexes = new ArrayList<>();
    private int currentIndex = -1;
    private int touchedIndex = -1;
    private int backgroundColor = 0x0d000000;
    private int textColor = 0x8a000000;
    private int highlightColor = 0xff5677fc;
    private OnIndexChangedListener listener;

    public interface OnIndexChangedListener {
        void onIndexChanged(int index);
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    /**
     * Theme colours: the strip's background while touched, the letters, and the current letter.
     */
    public void f(int backgroundColor, int textColor, int highlightColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.highlightColor = highlightColor;
        invalidate();
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        this.listener = listener;
    }

    public void setIndexes(List<String> indexes) {
        this.indexes.clear();
        this.indexes.addAll(indexes);
        // Old positions mean nothing for new letters, so no letter is highlighted until
        // setCurrentIndex is called again.
        currentIndex = -1;
        invalidate();
    }

    public void setCurrentIndex(int index) {
        // Skipping equal values avoids a redraw on every scroll event.
        if (currentIndex != index) {
            currentIndex = index;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (touchedIndex >= 0) {
            canvas.drawColor(backgroundColor);
        }
        int count = indexes.size();
        if (count == 0) {
            return;
        }
        float top = getPaddingTop();
        float cell = (getHeight() - top - getPaddingBottom()) / (float) count;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean puts the glyphs'
        // middle at the cell's centre.
        float baseline = cell / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < count; i++) {
            textPaint.setColor(i == currentIndex || i == touchedIndex ? highlightColor : textColor);
            canvas.drawText(indexes.get(i), x, top + cell * i + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = indexes.size();
        if (count == 0) {
            // With no letters the touch is declined, so later events of this gesture do not come
            // here.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from taking the drag; ACTION_DOWN then falls through to be
                // handled like a move.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                float height = getHeight() - getPaddingTop() - getPaddingBottom();
                // With 520 px of padded height and 26 letters, a touch 130 px below the top
                // padding gives 130 / 520 * 26 = 6.5, truncated to 6; the clamp keeps touches
                // above or below the strip on the first or last letter.
                int index = (int) ((event.getY() - getPaddingTop()) / height * count);
                index = Math.max(0, Math.min(count - 1, index));
                // Reporting only on a cell change keeps a drag within one letter from scrolling
                // the list again.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    currentIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onIndexChanged(index);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only the touch mark clears; currentIndex keeps the last touched letter until the
                // list reports a new one.
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
