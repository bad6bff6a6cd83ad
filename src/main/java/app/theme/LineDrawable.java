/*
 * Draws one straight line along the bottom of its bounds, with stroke width and color fixed at
 * construction.
 */
package app.theme;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 分割线
 */

public class LineDrawable extends Drawable {
    private float startX;
    private float startY;
    private float stopX;
    private float stopY;
    private boolean visible = true;

    private final Paint paint;

    public LineDrawable(float width, int color) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setColor(color);
    }

    /**
     * Shows or hides the line without touching Drawable visibility. The change applies at the next
     * draw and does not invalidate by itself.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (visible) {
            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        startX = bounds.left;
        stopX = bounds.right;
        // Raising the line by half the stroke keeps the whole stroke inside the bounds. With
        // bottom 100 and width 2 the line is drawn at y 99 and covers 98 to 100.
        startY = stopY = bounds.bottom - paint.getStrokeWidth() / 2f;
    }

}
