package com.prisario.music.view.square;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that clips itself and its children to rounded corners. The radii come as the
 * eight values of Path.addRoundRect: x and y for top-left, top-right, bottom-right, bottom-left.
 */
public class CornerFrameLayout extends FrameLayout {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float[] radii;

    public CornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a background the parent would skip draw() and call dispatchDraw, unclipped
        setWillNotDraw(false);
    }

    public void setRadiusArray(float[] radii) {
        this.radii = radii != null ? radii.clone() : null;
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    private void updatePath(int width, int height) {
        clipPath.reset();
        if (radii != null && width > 0 && height > 0) {
            bounds.set(0, 0, width, height);
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath(w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        if (clipPath.isEmpty()) {
            super.draw(canvas);
            return;
        }
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
