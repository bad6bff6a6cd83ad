/*
 * Adapts Glide's transform callback to the app's own pool type: the final override wraps Glide's
 * pool in a new BitmapPool on each call and passes the bitmap and target size to the subclass
 * method.
 */
package transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import pool.BitmapPool;

/**
 * A Glide bitmap transformation whose subclasses work on the app's {@link BitmapPool}.
 */
public abstract class BitmapTransform extends BitmapTransformation {

    /**
     * Final, so subclasses implement only the wrapped-pool variant.
     */
    @Override
    protected final Bitmap transform(@NonNull com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool,
                                     @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return transform(new BitmapPool(pool), toTransform, outWidth, outHeight);
    }

    protected abstract Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight);
}
