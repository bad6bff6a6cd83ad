/*
 * Draws a dial of graduation lines over a 270 degree arc and a dot at the progress angle, and
 * turns drags round the centre into progress. setProgress keeps progress within 0 to max, and
 * setMax clamps it again after changing the range. Touch handling reports the start and end of
 * each gesture through onRotateTouch and calls onRotateChanged only when the value moves. The
 * tints are colour state lists resolved against the drawable state on every draw.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A knob turned by dragging round its centre. Graduations run over a 270 degree arc from the
 * lower left to the lower right; the ones up to the progress are drawn in the main colour, the
 * rest in the extra colour, and an indicator dot marks the progress.
 */
public class CustomRotateStepBar extends View {
    /**
     * Degrees in screen coordinates, where y grows downward: 135 is lower left, and 135 + 270 =
     * 405, which is 45, lower right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    /**
     * Thirty intervals give 31 lines, one every 9 degrees.
     */
    private static final int STEPS = 30;

    public interface OnRotateChangedListener {
        void onRotateChanged(CustomRotateStepBar bar, int progress);

        void onRotateTouch(CustomRotateStepBar bar, boolean touch);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRotateChangedListener listener;
    private ColorStateList indicatorTint = ColorStateList.valueOf(0xffffffff);
    private ColorStateList mainTint = ColorStateList.valueOf(0xffffffff);
    private ColorStateList extraTint = ColorStateList.valueOf(0x66ffffff);
    private int max = 100;
    private int progress;

    public CustomRotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // At least 1, so progress / max in onDraw and the scaling in updateFromTouch never divide
        // by zero; the progress is then clamped to the new range.
        this.max = Math.max(1, max);
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public void setIndicatorOverlayTintList(ColorStateList tint) {
        indicatorTint = tint;
        invalidate();
    }

    public void setMainGraduationTintList(ColorStateList tint) {
        mainTint = tint;
        invalidate();
    }

    public void setExtraGraduationTintList(ColorStateList tint) {
        extraTint = tint;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on state changes such as pressed or disabled so the state-dependent tint colours
        // appear.
        invalidate();
    }

    private int colorOf(ColorStateList list) {
        // A null tint falls back to opaque white.
        return list == null ? 0xffffffff : list.getColorForState(getDrawableState(), list.getDefaultColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (radius <= 0) {
            return;
        }
        // Stroke width scales with the dial so small and large knobs look alike.
        paint.setStrokeWidth(radius / 20f);
        float fraction = (float) progress / max;
        for (int i = 0; i <= STEPS; i++) {
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / STEPS);
            paint.setColor(colorOf((float) i / STEPS <= fraction ? mainTint : extraTint));
            // Every fifth line starts further in, at 0.78 of the radius instead of 0.84, making it
            // longer.
            float inner = radius * (i % 5 == 0 ? 0.78f : 0.84f);
            canvas.drawLine(cx + (float) Math.cos(angle) * inner, cy + (float) Math.sin(angle) * inner,
                    cx + (float) Math.cos(angle) * radius * 0.95f, cy + (float) Math.sin(angle) * radius * 0.95f, paint);
        }
        // The dot sits at 0.55 of the radius, inside the ring of graduations.
        double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction);
        paint.setColor(colorOf(indicatorTint));
        canvas.drawCircle(cx + (float) Math.cos(angle) * radius * 0.55f, cy + (float) Math.sin(angle) * radius * 0.55f,
                radius / 12f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled knob consumes nothing, so touches pass on to the views beneath.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onRotateTouch(this, true);
                }
                updateFromTouch(event.getX(), event.getY());
                // Returning true on down is what makes the view receive the following move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onRotateTouch(this, false);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The angle from the start of the arc becomes the progress; touches in the gap at the bottom
     * go to the nearer end.
     */
    private void updateFromTouch(float x, float y) {
        // atan2 with screen coordinates yields -180 to 180 degrees, with 0 to the right and 90
        // straight below the centre.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // The double modulo turns a possibly negative difference into 0 to 360 measured from the
        // arc start. Example: straight up is -90; -90 - 135 = -225, % 360 stays -225, + 360 gives
        // 135, half the arc, so progress 50 of 100.
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // The 90 degree gap is split in half: 270 to 315 snaps to the end, beyond that to the
            // start. Example: 300 is 30 past the end, under 45, so it becomes 270 and progress
            // max.
            fromStart = fromStart - SWEEP_ANGLE < (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
        }
        int value = (int) Math.round(fromStart / SWEEP_ANGLE * max);
        // Only a changed value is stored and reported, so small moves within one step stay silent.
        if (value != progress) {
            setProgress(value);
            if (listener != null) {
                listener.onRotateChanged(this, progress);
            }
        }
    }
}
