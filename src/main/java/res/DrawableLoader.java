package res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawable resources, vector drawables included, as a fresh mutable copy so callers can tint
 * them without changing other users of the same resource.
 */
public final class DrawableLoader {
    private DrawableLoader() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        return drawable == null ? null : drawable.mutate();
    }

    public static Drawable load(Context context, int resId) {
        return getDrawable(context, resId);
    }
}
