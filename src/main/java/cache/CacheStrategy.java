package cache;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * The disk cache strategies the app's Glide requests use.
 */
public final class CacheStrategy {
    /**
     * Theme backgrounds: both the source and the rounded result are kept on disk.
     */
    public static final DiskCacheStrategy ALL = DiskCacheStrategy.ALL;
    /**
     * Widget previews come from the app's own resources, so nothing is written to disk.
     */
    public static final DiskCacheStrategy PREVIEW = DiskCacheStrategy.NONE;

    private CacheStrategy() {
    }
}
