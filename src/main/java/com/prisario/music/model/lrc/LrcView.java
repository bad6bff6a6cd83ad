package com.prisario.music.model.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.prisario.music.model.lrc.view.LyricView;

/**
 * A lyric view that in desk mode draws only the playing line and the next one, each on one
 * shadowed row, in a fixed height of lrcHeight.
 */
public class LrcView extends LyricView {

    protected int lrcHeight;

    public LrcView(Context context) {
        super(context);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected boolean isDeskMode() {
        return false;
    }

    @Override
    public void setTextSize(int size) {
        super.setTextSize(size);
        // Two rows with a gap of half a row, plus the padding.
        lrcHeight = (int) (paint.getFontSpacing() * 2.5f) + getPaddingTop() + getPaddingBottom();
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isDeskMode()) {
            super.onDraw(canvas);
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float rowHeight = paint.getFontSpacing();
        float baseline = getPaddingTop() - paint.ascent();
        paint.setShadowLayer(3, 1, 1, 0xAA000000);
        drawRow(canvas, getLineText(currentIndex), currentTextColor, baseline, width);
        drawRow(canvas, getLineText(currentIndex + 1), normalTextColor, baseline + rowHeight * 1.5f, width);
        paint.clearShadowLayer();
    }

    private void drawRow(Canvas canvas, String text, int color, float baseline, float width) {
        if (TextUtils.isEmpty(text) || width <= 0) {
            return;
        }
        // Only the first row of a multi-row line fits the desk bar.
        int newline = text.indexOf('\n');
        String row = newline >= 0 ? text.substring(0, newline) : text;
        row = TextUtils.ellipsize(row, paint, width, TextUtils.TruncateAt.END).toString();
        paint.setColor(color);
        float x = getPaddingLeft() + (width - paint.measureText(row)) / 2f;
        canvas.drawText(row, x, baseline, paint);
    }
}
