/*
 * Draws a rounded strip whose colour runs through every hue from 0 to 360 degrees, with a ring
 * marking the current hue. onSizeChanged lays out the strip and builds its gradient, onDraw places
 * the ring from the stored hue, and touches turn the finger's x position into a hue at full
 * saturation and value. Only touch changes reach the listener; setColor updates the stored colour
 * and ring silently.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal hue strip. A touch or drag picks the fully saturated colour under the finger and
 * tells the listener; setColor moves the marker to a colour's hue without telling it.
 */
public class ColorSelectView extends View {
    private final Paint stripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF strip = new RectF();
    /**
     * Only the hue at index 0 places the marker; saturation and value stay at 1 for picked
     * colours.
     */
    private final float[] hsv = new float[]{0f, 1f, 1f};
    private int color = Color.RED;
    private OnColorChangedListener listener;

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.WHITE);
        markerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The strip is inset by the ring's stroke width so the ring drawn at the strip's ends and
        // edges is not cut off by the view bounds.
        float inset = markerPaint.getStrokeWidth();
        strip.set(getPaddingLeft() + inset, getPaddingTop() + inset, w - getPaddingRight() - inset, h - getPaddingBottom() - inset);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops at 0, 60, ... 360 degrees; the last equals the first, so the strip ends
            // in red as it starts, and with null positions the stops are spaced evenly.
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        stripPaint.setShader(new LinearGradient(strip.left, 0, strip.right, 0, hues, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = strip.height() / 2;
        canvas.drawRoundRect(strip, radius, radius, stripPaint);
        // Example: hue 180 on a strip from x 10 with width 200 gives x 10 + 200 * 0.5 = 110.
        float x = strip.left + strip.width() * hsv[0] / 360f;
        canvas.drawCircle(x, strip.centerY(), radius, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Down falls through into the move and up case so the first touch already picks a
            // colour; the parent is told not to intercept so a scrolling parent does not take over
            // the drag.
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Before the first layout the width is 0, and the division below would not give a
                // usable fraction.
                if (strip.width() > 0) {
                    // Clamped so a finger left of the strip picks hue 0 and one right of it picks
                    // 360, both red.
                    float fraction = Math.max(0f, Math.min(1f, (event.getX() - strip.left) / strip.width()));
                    int picked = Color.HSVToColor(new float[]{fraction * 360f, 1f, 1f});
                    hsv[0] = fraction * 360f;
                    invalidate();
                    // Comparing with the last colour keeps the listener from hearing the same
                    // colour again while the finger rests on one hue.
                    if (picked != color) {
                        color = picked;
                        if (listener != null) {
                            listener.onColorChanged(picked);
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
