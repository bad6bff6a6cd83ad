/*
 * Keeps its own copy of the lyric lines and, from the playing time plus an offset, picks the
 * current line, which is highlighted and scrolled to the vertical middle. Each line is laid out as
 * a StaticLayout at the content width; the layouts list is a cache kept index-aligned with lines,
 * cleared whenever lines, text style or size change, and rebuilt lazily by ensureLayouts once the
 * width is known. scrollOffset is the distance from the top of the first layout to the current
 * line's centre, and onDraw places the text by subtracting it from the middle of the view. The
 * time scan stops at the first line later than the time, so lines are expected in time order.
 */
package com.prisario.music.model.lrc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import line.LyricLine;
import line.TextLyricLine;
import lyric.LrcState;

/**
 * Shows lyric lines with the line at the playing time highlighted and centred. With auto scroll
 * the move to a new line is animated, otherwise it jumps.
 */
public class LyricView extends View {

    /**
     * Told the LrcState passed to setLyric, once per setLyric call.
     */
    public interface OnLyricTextChangeListener {
        void onLyricTextChanged(LrcState state);
    }

    /**
     * Every StaticLayout is built with this paint, so a colour set on it just before a layout
     * draws is the colour that line is drawn in.
     */
    protected final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    protected List<LyricLine> lines = new ArrayList<>();
    /**
     * One layout per entry in lines, in the same order; empty means not built yet, for example
     * while the width is still 0.
     */
    protected final List<StaticLayout> layouts = new ArrayList<>();
    /**
     * -1 only while there are no lines; with lines it is at least 0, even before the first line's
     * time.
     */
    protected int currentIndex = -1;
    protected int currentTextColor = 0xFFFFFFFF;
    protected int normalTextColor = 0x99FFFFFF;
    private long currentTime;
    private int timeOffset;
    private boolean autoScroll;
    private int textAlign = 1;
    private float lineSpacing;
    /**
     * Pixel distance from the top of the first layout to the centre of the current line; animated
     * between lines when auto scroll is on.
     */
    private float scrollOffset;
    private ValueAnimator scrollAnimator;
    private Object lyricKey;
    private Object lyricCallback;
    private OnLyricTextChangeListener textChangeListener;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTextSize(18);
    }

    /**
     * Replaces the shown lines; the listener hears about every new result, null included.
     */
    public void setLyric(LrcState state, List<LyricLine> newLines) {
        // Copies the list so later changes to the caller's list cannot shift indices away from the
        // layouts built from it.
        lines = newLines == null ? new ArrayList<>() : new ArrayList<>(newLines);
        // Reset to -1 so updateCurrentIndex always sees a change and calls onCurrentLineChanged,
        // even when the new lyric's index equals the old one.
        currentIndex = -1;
        layouts.clear();
        // false: a new lyric jumps to its line instead of animating from the old lyric's offset.
        updateCurrentIndex(false);
        requestLayout();
        invalidate();
        if (textChangeListener != null) {
            textChangeListener.onLyricTextChanged(state);
        }
    }

    /**
     * The view's own list, not a copy.
     */
    public List<LyricLine> getLines() {
        return lines;
    }

    /**
     * The request whose lyric this view is showing or waiting for.
     */
    public Object getLyricKey() {
        return lyricKey;
    }

    public void setLyricKey(Object lyricKey) {
        this.lyricKey = lyricKey;
    }

    /**
     * Keeps the callback loading into this view alive as long as the view, so the lyric manager
     * (which holds callbacks weakly) can reload it when the song's lyric changes.
     */
    public void setLyricCallback(Object lyricCallback) {
        this.lyricCallback = lyricCallback;
    }

    public void setOnLyricTextChangeListener(OnLyricTextChangeListener listener) {
        this.textChangeListener = listener;
    }

    public void setCurrentTime(long time) {
        currentTime = time;
        // Animates only while auto scroll is on; otherwise the view jumps to the new line.
        updateCurrentIndex(autoScroll);
    }

    /**
     * Milliseconds added to the playing time before lines are matched; positive shows lines earlier.
     */
    public void setTimeOffset(int offset) {
        timeOffset = offset;
        updateCurrentIndex(autoScroll);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (!autoScroll && scrollAnimator != null) {
            // end() sets the animator to its final value, so the offset lands on the current line
            // instead of stopping midway.
            scrollAnimator.end();
        }
    }

    /**
     * Size in sp.
     */
    public void setTextSize(int size) {
        // Converts sp to pixels; at a scale of 2 pixels per sp, size 18 gives 36 px and a line
        // spacing of 28.8 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        lineSpacing = paint.getTextSize() * 0.8f;
        onTextStyleChanged();
    }

    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        invalidate();
    }

    /**
     * 0 left, 1 centre, 2 right.
     */
    public void setTextAlign(int align) {
        textAlign = align;
        onTextStyleChanged();
    }

    /**
     * 0 normal, 1 bold, 2 italic.
     */
    public void setTextTypeface(int style) {
        int typefaceStyle = style == 1 ? Typeface.BOLD : style == 2 ? Typeface.ITALIC : Typeface.NORMAL;
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, typefaceStyle));
        // A negative skew slants the glyphs to the right, on top of the italic typeface.
        paint.setTextSkewX(style == 2 ? -0.25f : 0);
        onTextStyleChanged();
    }

    /**
     * False while a tappable message (such as "search lyrics") is shown: the tap is its own.
     */
    public boolean canHandleClick() {
        return getClickableLine() == null;
    }

    @Override
    public boolean performClick() {
        TextLyricLine line = getClickableLine();
        if (line != null) {
            line.getClickListener().onClick(this);
            return true;
        }
        return super.performClick();
    }

    /**
     * The first line anywhere in the list that is a TextLyricLine with a click listener, or null
     * when there is none.
     */
    private TextLyricLine getClickableLine() {
        for (LyricLine line : lines) {
            if (line instanceof TextLyricLine && ((TextLyricLine) line).getClickListener() != null) {
                return (TextLyricLine) line;
            }
        }
        return null;
    }

    private void onTextStyleChanged() {
        // Cleared so the layouts are rebuilt with the new size, alignment or typeface.
        layouts.clear();
        if (scrollAnimator != null) {
            // A cancelled animation leaves scrollOffset midway; it is recomputed below from the
            // new line heights.
            scrollAnimator.cancel();
        }
        ensureLayouts();
        // Heights changed, so the current line's centre moved; 0 when the width is not known yet.
        scrollOffset = getLineCenter(currentIndex);
        requestLayout();
        invalidate();
    }

    private void updateCurrentIndex(boolean animate) {
        // With the playing time at 10000 ms and an offset of 500, lines are matched as if at 10500
        // ms.
        long time = currentTime + timeOffset;
        // With lines present the first line is current even before its time.
        int index = lines.isEmpty() ? -1 : 0;
        // Finds the last line whose time is at or before the adjusted time; with line times 0,
        // 5000 and 9000 and a time of 6000, index ends at 1.
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getTime() <= time) {
                index = i;
            } else {
                break;
            }
        }
        if (index == currentIndex) {
            // Same line: no redraw and no restart of a running animation.
            return;
        }
        currentIndex = index;
        onCurrentLineChanged(index);
        // Before the first layout there are no layouts to measure; onSizeChanged sets scrollOffset
        // once the size is known.
        if (getWidth() == 0) {
            invalidate();
            return;
        }
        ensureLayouts();
        float target = getLineCenter(index);
        if (scrollAnimator != null) {
            // Cancelled so two animators do not write scrollOffset at once.
            scrollAnimator.cancel();
        }
        if (animate) {
            // Starts from the present offset, which may be midway through an earlier animation.
            scrollAnimator = ValueAnimator.ofFloat(scrollOffset, target);
            scrollAnimator.setDuration(300);
            scrollAnimator.addUpdateListener(a -> {
                scrollOffset = (float) a.getAnimatedValue();
                invalidate();
            });
            scrollAnimator.start();
        } else {
            scrollOffset = target;
            invalidate();
        }
    }

    /**
     * Called when the playing line changes, for subclasses.
     */
    protected void onCurrentLineChanged(int index) {
    }

    protected String getLineText(int index) {
        // Null for an index outside the lines, such as the line after the last one.
        return index >= 0 && index < lines.size() ? lines.get(index).getText() : null;
    }

    protected int getLineColor(int index) {
        LyricLine line = lines.get(index);
        if (line instanceof TextLyricLine) {
            // A TextLyricLine takes its colour from its own highlight flag, whatever the playing
            // position; other lines are highlighted only while current.
            return ((TextLyricLine) line).isHighlight() ? currentTextColor : normalTextColor;
        }
        return index == currentIndex ? currentTextColor : normalTextColor;
    }

    protected void ensureLayouts() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Returns at once when the layouts are already built, so onDraw can call this on every
        // frame.
        if (!layouts.isEmpty() || width <= 0) {
            return;
        }
        // 0 maps to the start side, 2 to the opposite side, and any other value to centre.
        Layout.Alignment alignment = textAlign == 0 ? Layout.Alignment.ALIGN_NORMAL
                : textAlign == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        for (LyricLine line : lines) {
            // Null text becomes an empty layout so every line still has a layout and the indices
            // stay aligned.
            String text = line.getText() == null ? "" : line.getText();
            layouts.add(StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(alignment).build());
        }
    }

    private float getLineTop(int index) {
        float top = 0;
        for (int i = 0; i < index && i < layouts.size(); i++) {
            top += layouts.get(i).getHeight() + lineSpacing;
        }
        return top;
    }

    private float getLineCenter(int index) {
        // Out of range gives 0, so with no current line the first layout's top sits at the middle
        // of the view.
        if (index < 0 || index >= layouts.size()) {
            return 0;
        }
        return getLineTop(index) + layouts.get(index).getHeight() / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width changes how every line wraps, so the cached layouts are thrown away and
        // rebuilt.
        layouts.clear();
        ensureLayouts();
        // Jumps to the current line without animating.
        scrollOffset = getLineCenter(currentIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ensureLayouts();
        if (layouts.isEmpty()) {
            return;
        }
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With a 600 px content height, no padding and scrollOffset 200, the first layout starts
        // at y 100, putting the current line's centre at 300.
        float y = getPaddingTop() + contentHeight / 2f - scrollOffset;
        // A line taller than the view starts at the top instead of being cut above it.
        if (currentIndex >= 0 && currentIndex < layouts.size() && layouts.get(currentIndex).getHeight() > contentHeight) {
            y = getPaddingTop() - getLineTop(currentIndex);
        }
        for (int i = 0; i < layouts.size(); i++) {
            StaticLayout layout = layouts.get(i);
            // Only layouts that reach into the view are drawn; y still advances past the others
            // below.
            if (y + layout.getHeight() >= 0 && y <= getHeight()) {
                paint.setColor(getLineColor(i));
                canvas.save();
                // Moves the origin to the left padding and the line's top, where StaticLayout.draw
                // starts.
                canvas.translate(getPaddingLeft(), y);
                layout.draw(canvas);
                canvas.restore();
            }
            y += layout.getHeight() + lineSpacing;
        }
    }
}
