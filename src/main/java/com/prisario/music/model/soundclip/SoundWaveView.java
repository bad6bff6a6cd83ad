/*
 * Shows a sound file's waveform at a zoom of 1 << zoom view widths and marks the clip between
 * clipLeft and clipRight, both in milliseconds. timeToX and xToTime convert between time and view
 * pixels using the content width and the scroll offset, and both drawing and touch handling go
 * through them. Touches are sorted on ACTION_DOWN into dragging a marker, scrolling the wave, or,
 * if the finger barely moved, a seek request. Changes reach the listener either through the notify
 * flag of setClipLeft or directly from the touch handler.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import audioeditor.SoundFile;

/**
 * Waveform of a SoundFile with the clip's start and end markers. At zoom level 0 the whole track
 * fits the width; each zoom step doubles the scale and the wave can then be scrolled by dragging.
 * Dragging a marker moves that end of the clip, a tap elsewhere asks to seek there.
 */
public class SoundWaveView extends View {
    /**
     * At the highest zoom the content is 32 view widths wide.
     */
    private static final int MAX_ZOOM = 5;
    /**
     * Shortest clip in milliseconds, for tracks at least this long.
     */
    private static final int MIN_RANGE_TIME = 100;

    public interface OnClipChangedListener {
        void onScrubbingChanged(boolean start);

        void onSeekRequested(int time);

        void onStartPositionChanged(int start);

        void onEndPositionChanged(int end);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_LEFT = 1;
    private static final int TOUCH_RIGHT = 2;
    private static final int TOUCH_WAVE = 3;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * How far from a marker, in pixels (24 dp), a touch still grabs it.
     */
    private final float markerTouchWidth;
    private final int touchSlop;

    private SoundFile soundFile;
    private OnClipChangedListener listener;
    private int clipLeft;
    private int clipRight;
    /**
     * -1 means no play position yet, so none is drawn.
     */
    private int progress = -1;
    private boolean seek;
    private int zoom;
    /**
     * Pixels of content scrolled past the left edge, kept between 0 and the content width minus
     * the view width.
     */
    private float offset;

    private int touchMode = TOUCH_NONE;
    private float downX;
    private float lastX;
    private boolean moved;

    public SoundWaveView(Context context) {
        this(context, null);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        markerTouchWidth = 24 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        wavePaint.setColor(0x80FFFFFF);
        clipPaint.setColor(0xFFFFFFFF);
        markerPaint.setColor(0xFF2196F3);
        markerPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(Color.RED);
        progressPaint.setStrokeWidth(density);
    }

    public void setOnClipChangedListener(OnClipChangedListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        clipLeft = 0;
        // A new sound starts with the whole track selected at zoom 0.
        clipRight = getDuration();
        zoom = 0;
        offset = 0;
        progress = -1;
        invalidate();
        if (listener != null) {
            listener.onStartPositionChanged(clipLeft);
            listener.onEndPositionChanged(clipRight);
        }
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    /** Track length in milliseconds, 0 before a sound is set. */
    public int getDuration() {
        return soundFile == null ? 0 : soundFile.getDuration();
    }

    public int getMinRangeTime() {
        // Capped at the track length so a track shorter than 100 ms can still be selected whole.
        return Math.min(MIN_RANGE_TIME, getDuration());
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    public int getClipDuration() {
        return clipRight - clipLeft;
    }

    public int getStartFrame() {
        return soundFile == null ? 0 : soundFile.millisToFrame(clipLeft);
    }

    public int getEndFrame() {
        return soundFile == null ? 0 : soundFile.millisToFrame(clipRight);
    }

    /** Moves the start, kept between 0 and the end less the minimum range. */
    public void setClipLeft(int time, boolean notify) {
        // Clamped below the end; with the end at 5000 ms, asking for 6000 gives 4900.
        clipLeft = Math.max(0, Math.min(time, clipRight - getMinRangeTime()));
        invalidate();
        if (notify && listener != null) {
            listener.onStartPositionChanged(clipLeft);
        }
    }

    /** Moves the end, kept between the start plus the minimum range and the track end. */
    public void setClipRight(int time) {
        // Does not notify the listener; the touch handler reports the new end itself.
        clipRight = Math.min(getDuration(), Math.max(time, clipLeft + getMinRangeTime()));
        invalidate();
    }

    /** Shows the play position line from now on. */
    public void setSeek(boolean seek) {
        this.seek = seek;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (zoom > 0) {
            // keeps the play position on screen while zoomed
            float x = timeToX(progress);
            if (x < 0 || x > getWidth()) {
                offset = clampOffset(offset + x - getWidth() / 2f);
            }
        }
        invalidate();
    }

    public boolean canZoomIn() {
        return soundFile != null && zoom < MAX_ZOOM;
    }

    public boolean canZoomOut() {
        return soundFile != null && zoom > 0;
    }

    /** Zooms around the middle of the view. */
    public void zoomIn() {
        if (canZoomIn()) {
            // The middle of the view in content pixels; each zoom step doubles the content, so the
            // same time lands at twice that position.
            float center = offset + getWidth() / 2f;
            zoom++;
            // With a 1000 px view at offset 0, going to zoom 1 moves the middle from 500 to 1000
            // and the offset to 500.
            offset = clampOffset(center * 2 - getWidth() / 2f);
            invalidate();
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            float center = offset + getWidth() / 2f;
            zoom--;
            offset = clampOffset(center / 2 - getWidth() / 2f);
            invalidate();
        }
    }

    /** Takes over the sound, clip, zoom and position of the view this one replaces. */
    public void setEditorState(SoundWaveView other) {
        soundFile = other.soundFile;
        clipLeft = other.clipLeft;
        clipRight = other.clipRight;
        progress = other.progress;
        seek = other.seek;
        zoom = other.zoom;
        offset = other.offset;
        invalidate();
    }

    private float getContentWidth() {
        // 1 << zoom: 1, 2, 4 and so on up to 32 view widths.
        return getWidth() * (float) (1 << zoom);
    }

    private float clampOffset(float value) {
        // At zoom 0 content and view are the same width, so the offset is always 0.
        return Math.max(0, Math.min(value, getContentWidth() - getWidth()));
    }

    private float timeToX(int time) {
        int duration = getDuration();
        // Proportional position in the content, minus the scroll; 0 before a sound is set.
        return duration == 0 ? 0 : time * getContentWidth() / duration - offset;
    }

    private int xToTime(float x) {
        float content = getContentWidth();
        if (content <= 0) {
            return 0;
        }
        // Results are clamped, so a touch past either edge of the content maps to 0 or to the
        // track length.
        int time = (int) ((x + offset) / content * getDuration());
        return Math.max(0, Math.min(getDuration(), time));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null || getWidth() == 0) {
            return;
        }
        int[] gains = soundFile.getFrameGains();
        int frames = gains.length;
        float content = getContentWidth();
        float center = getHeight() / 2f;
        float leftX = timeToX(clipLeft);
        float rightX = timeToX(clipRight);
        // one bar per pixel column, from the loudest frame that column covers
        for (int x = 0; x < getWidth(); x++) {
            // With a 1000 px view at zoom 0 and 50000 frames, each column covers 50 frames; when
            // zoomed in past one frame per column, the max below keeps at least one frame.
            int from = (int) ((x + offset) / content * frames);
            int to = Math.max(from + 1, (int) ((x + 1 + offset) / content * frames));
            int max = 0;
            for (int f = from; f < to && f < frames; f++) {
                max = Math.max(max, gains[f]);
            }
            // Scaled against half the height, so a gain of 32768 reaches the top and bottom edges.
            float h = max / 32768f * center;
            // Columns inside the clip use the opaque paint, the rest the half-transparent one.
            canvas.drawLine(x, center - h, x, center + h, x >= leftX && x <= rightX ? clipPaint : wavePaint);
        }
        canvas.drawLine(leftX, 0, leftX, getHeight(), markerPaint);
        canvas.drawLine(rightX, 0, rightX, getHeight(), markerPaint);
        if (seek && progress >= 0) {
            float x = timeToX(progress);
            canvas.drawLine(x, 0, x, getHeight(), progressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || soundFile == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                moved = false;
                float leftDistance = Math.abs(x - timeToX(clipLeft));
                float rightDistance = Math.abs(x - timeToX(clipRight));
                // The nearer marker wins when either is within reach; on a tie the end marker is
                // taken.
                if (Math.min(leftDistance, rightDistance) <= markerTouchWidth) {
                    touchMode = leftDistance < rightDistance ? TOUCH_LEFT : TOUCH_RIGHT;
                    if (listener != null) {
                        listener.onScrubbingChanged(true);
                    }
                } else {
                    touchMode = TOUCH_WAVE;
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the touch slop the gesture counts as moved until the finger lifts.
                if (Math.abs(x - downX) > touchSlop) {
                    moved = true;
                }
                if (touchMode == TOUCH_LEFT) {
                    setClipLeft(xToTime(x), true);
                } else if (touchMode == TOUCH_RIGHT) {
                    setClipRight(xToTime(x));
                    if (listener != null) {
                        listener.onEndPositionChanged(clipRight);
                    }
                } else if (touchMode == TOUCH_WAVE && moved) {
                    // Dragging right lowers the offset, so the wave follows the finger.
                    offset = clampOffset(offset - (x - lastX));
                    invalidate();
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TOUCH_LEFT || touchMode == TOUCH_RIGHT) {
                    if (listener != null) {
                        listener.onScrubbingChanged(false);
                    }
                } else if (touchMode == TOUCH_WAVE && !moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onSeekRequested(xToTime(x));
                    }
                }
                touchMode = TOUCH_NONE;
                return true;
            default:
                // Other actions, such as extra pointers, go to the default View handling.
                return super.onTouchEvent(event);
        }
    }
}
