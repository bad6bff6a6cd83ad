/*
 * Draws placeholder artwork as a rectangle filled with one colour, with an icon centred on top.
 * The icon's bounds are worked out again whenever this drawable's bounds change. draw then paints
 * the fill followed by the icon, and alpha and colour filter changes go to both.
 */
package image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * A placeholder artwork: an icon at its own size (shrunk to fit) in the middle of a colour.
 */
public class ArtPlaceholder extends Drawable {
    private final Drawable icon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;

    public ArtPlaceholder(Context context, int iconRes, int color) {
        icon = ContextCompat.getDrawable(context, iconRes);
        this.color = color;
        paint.setColor(color);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // An icon with no intrinsic size takes the bounds' size and so fills them. Example: a
        // 48x48 icon in 24x100 bounds gives scale min(1, 0.5, 2.08) = 0.5, drawn 24x24 and
        // centred. The cap at 1 means the icon is never enlarged.
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : bounds.width();
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : bounds.height();
        float scale = Math.min(1f, Math.min(bounds.width() / (float) width, bounds.height() / (float) height));
        width = (int) (width * scale);
        height = (int) (height * scale);
        int left = bounds.centerX() - width / 2;
        int top = bounds.centerY() - height / 2;
        icon.setBounds(left, top, left + width, top + height);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(getBounds(), paint);
        icon.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        // The colour keeps its own transparency, scaled by the alpha.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        icon.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        icon.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the colour may carry transparency and the alpha can be
        // lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
