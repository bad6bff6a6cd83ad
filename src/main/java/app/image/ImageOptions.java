package app.image;

import android.graphics.Bitmap;

import app.image.transform.BaseTransformation;

/**
 * What {@link ImageLoader#loadBitmap} decodes: a path under a scheme ("file" for a file path,
 * "assets" for a path in the app's assets), the wanted size and config, and a transformation.
 */
public class ImageOptions {
    public String scheme;
    public String path;
    /** Wanted size in pixels; 0 keeps the image's own size. */
    public int width;
    public int height;
    public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    public BaseTransformation transformation;
}
