package cache;

import android.content.Context;

import com.bumptech.glide.Glide;

import util.ActivityStackManager;
import util.MainHandler;

/**
 * Frees the pictures held in memory once a picture-heavy screen (the theme list) closes.
 */
public class CacheCleaner {

    public static void clear() {
        Context context = ActivityStackManager.getInstance().getContext();
        if (context != null) {
            MainHandler.get().execute(() -> Glide.get(context).clearMemory());
        }
    }
}
