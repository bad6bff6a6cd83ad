/*
 * Rounds a view's corners. It gives the view an outline provider that draws a rounded rectangle
 * the size of the view, then turns on outline clipping. Every public method here calls
 * clipRoundCorners.
 */
package shape;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view (and its children) to a rounded rectangle through its outline.
 */
public final class CornerUtils {
    private CornerUtils() {
    }

    public static void clipRoundCorners(View view, float radius) {
        // A null view is ignored rather than failing.
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // Width and height are read each time the outline is built, so the shape follows
                // later size changes; a radius of 0 gives square corners.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without this flag the outline only shapes shadows; the clipping is what cuts the drawn
        // content.
        view.setClipToOutline(true);
    }

    public static void clipRoundCorner(View view, float radius) {
        clipRoundCorners(view, radius);
    }

    public static void clipCorners(View view, float radius) {
        clipRoundCorners(view, radius);
    }

    public static void applyCorner(View view, float radius) {
        clipRoundCorners(view, radius);
    }

    public static void setCornerRadius(View view, float radius) {
        clipRoundCorners(view, radius);
    }

    public static void setRoundedCorners(View view, float radius) {
        clipRoundCorners(view, radius);
    }
}
