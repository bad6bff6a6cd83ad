package app.image.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.image.ImageOptions;

/**
 * Scales a decoded bitmap to fill the options' width and height, cropping the overflow evenly
 * on both sides. Subclasses work further on the scaled bitmap.
 */
public class BaseTransformation {

    public Bitmap transform(Bitmap source, ImageOptions builder) {
        int width = builder.width;
        int height = builder.height;
        if (source == null || width <= 0 || height <= 0
                || (source.getWidth() == width && source.getHeight() == height)) {
            return source;
        }
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        Bitmap.Config config = builder.config != null ? builder.config : Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(width, height, config);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        return result;
    }

    /**
     * Part of the memory cache key; subclasses with parameters include them.
     */
    public String getKey() {
        return getClass().getName();
    }
}
