package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes local images (files and assets) to bitmaps at a wanted size, and loads remote images
 * into views through Glide.
 */
public final class ImageLoader {

    /**
     * Told the result of {@link #loadBitmap}, null when the image could not be decoded.
     */
    public interface Listener {
        void onLoaded(Bitmap bitmap);
    }

    /** Decoded bitmaps by key, limited to 1/8 of the heap in bytes. */
    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    private ImageLoader() {
    }

    /**
     * Loads the url into the view; the view is cleared until the image arrives.
     */
    public static void load(ImageView view, String url) {
        Glide.with(view).load(url).into(view);
    }

    /**
     * Decodes the image the options describe on the calling thread, no smaller than the options'
     * size, and applies their transformation. With useCache the result is taken from, and kept
     * in, the memory cache.
     */
    public static Bitmap loadBitmap(Context context, ImageOptions options, Listener listener, boolean useCache) {
        String key = options.scheme + "://" + options.path + "@" + options.width + "x" + options.height
                + ":" + options.config + (options.transformation != null ? ":" + options.transformation.getKey() : "");
        Bitmap bitmap = useCache ? MEMORY_CACHE.get(key) : null;
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = decode(context, options);
            if (bitmap != null && options.transformation != null) {
                bitmap = options.transformation.transform(bitmap, options);
            }
            if (bitmap != null && useCache) {
                MEMORY_CACHE.put(key, bitmap);
            }
        }
        if (listener != null) {
            listener.onLoaded(bitmap);
        }
        return bitmap;
    }

    /**
     * Empties the memory cache.
     */
    public static void clearCache() {
        MEMORY_CACHE.evictAll();
    }

    private static Bitmap decode(Context context, ImageOptions options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeStream(context, options, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inPreferredConfig = options.config;
        // The largest power of two that keeps both sides at least the wanted size.
        decode.inSampleSize = 1;
        if (options.width > 0 && options.height > 0) {
            while (bounds.outWidth / (decode.inSampleSize * 2) >= options.width
                    && bounds.outHeight / (decode.inSampleSize * 2) >= options.height) {
                decode.inSampleSize *= 2;
            }
        }
        return decodeStream(context, options, decode);
    }

    private static Bitmap decodeStream(Context context, ImageOptions options, BitmapFactory.Options decode) {
        if ("file".equals(options.scheme)) {
            return BitmapFactory.decodeFile(options.path, decode);
        }
        try (InputStream in = context.getAssets().open(options.path)) {
            return BitmapFactory.decodeStream(in, null, decode);
        } catch (IOException e) {
            return null;
        }
    }
}
