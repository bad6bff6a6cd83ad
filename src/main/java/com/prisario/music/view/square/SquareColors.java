package com.prisario.music.view.square;

import android.view.View;

/**
 * Size rules for square-ish views: given the width and height a view may take, a rule returns the
 * width and height measure specs it should use.
 */
public final class SquareColors {
    private SquareColors() {
    }

    public interface Square {
        int[] measure(int width, int height);
    }

    /** A rule written as a lambda of (width, height). */
    public interface MeasureCallback extends Square {
    }

    /**
     * Mode 0 keeps the width and sets the height to width * ratio; any other mode keeps the height
     * and sets the width to height * ratio.
     */
    public static Square of(int mode, float ratio) {
        return (width, height) -> {
            int w = mode == 0 ? width : (int) (height * ratio);
            int h = mode == 0 ? (int) (width * ratio) : height;
            return new int[]{View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)};
        };
    }
}
