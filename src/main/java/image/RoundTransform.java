package image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;

import k6.RoundedCorners;

/**
 * Rounds the corners of an image loaded with Glide; the same as {@link RoundedCorners}.
 */
public final class RoundTransform {

    private RoundTransform() {
    }

    public static Transformation<Bitmap> create(int radius) {
        return RoundedCorners.create(radius);
    }
}
