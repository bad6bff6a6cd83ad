package cache;

import com.bumptech.glide.Glide;

import app.image.ImageLoader;
import util.ActivityStackManager;

public final class CacheUtils {

    private CacheUtils() {
    }

    /**
     * Frees the images held in memory: Glide's memory cache and the ImageLoader's. Call it on
     * the main thread.
     */
    public static void clear() {
        Glide.get(ActivityStackManager.getInstance().getContext()).clearMemory();
        ImageLoader.clearCache();
    }
}
