package drawable;

import android.graphics.drawable.Drawable;

import app.theme.DrawableWrapper;

/**
 * Shows a drawable at a fixed width or height, the other side following its aspect ratio.
 */
public class ImageDrawable extends DrawableWrapper {
    /** The fixed size is the width. */
    public static final int MODE_WIDTH = 0;
    /** The fixed size is the height. */
    public static final int MODE_HEIGHT = 1;

    private int fixedSize;
    private int mode = MODE_WIDTH;

    public ImageDrawable(Drawable drawable) {
        super(drawable);
    }

    /**
     * The size in pixels; 0 or less keeps the drawable's own size.
     */
    public void setFixedSize(int fixedSize) {
        this.fixedSize = fixedSize;
        invalidateSelf();
    }

    /**
     * {@link #MODE_WIDTH} or {@link #MODE_HEIGHT}.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        if (fixedSize <= 0) {
            return super.getIntrinsicWidth();
        }
        return mode == MODE_HEIGHT ? scale(super.getIntrinsicWidth(), super.getIntrinsicHeight()) : fixedSize;
    }

    @Override
    public int getIntrinsicHeight() {
        if (fixedSize <= 0) {
            return super.getIntrinsicHeight();
        }
        return mode == MODE_HEIGHT ? fixedSize : scale(super.getIntrinsicHeight(), super.getIntrinsicWidth());
    }

    /**
     * The free side: fixedSize * side / fixedSide, or fixedSize when the drawable has no size.
     */
    private int scale(int side, int fixedSide) {
        if (side <= 0 || fixedSide <= 0) {
            return fixedSize;
        }
        return Math.round(fixedSize * (float) side / fixedSide);
    }
}
