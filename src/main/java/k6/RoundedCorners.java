package k6;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

/**
 * Rounds the corners of an image loaded with Glide.
 */
public final class RoundedCorners {

    private RoundedCorners() {
    }

    /**
     * Glide's rounded-corner transformation, radius in pixels.
     */
    public static Transformation<Bitmap> create(int radius) {
        return new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius);
    }
}
