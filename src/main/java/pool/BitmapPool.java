package pool;

import android.graphics.Bitmap;

/**
 * The bitmap pool handed to a {@link transform.BitmapTransform}: Glide's pool, from which a
 * transformation takes bitmaps to draw into.
 */
public class BitmapPool {
    private final com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool;

    public BitmapPool(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool) {
        this.pool = pool;
    }

    /**
     * A bitmap of the given size and config, reused from the pool when one is free.
     */
    public Bitmap get(int width, int height, Bitmap.Config config) {
        return pool.get(width, height, config);
    }
}
