package image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prisario.music.entity.Music;

import java.io.File;

import dialog.ArtworkDialog;

import util.ActivityStackManager;
import util.FileUtil;

/**
 * Image view helpers that respect the host's life: Glide rejects a destroyed activity, so loads
 * are skipped for one. Also the files that crops and artwork go to.
 */
public class ActivityUtil {

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * True when the context belongs to an activity that is destroyed or finishing.
     */
    public static boolean isDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = findActivity(context);
        return activity != null && (activity.isDestroyed() || activity.isFinishing());
    }

    public static boolean isContextDestroyed(Context context) {
        return isDestroyed(context);
    }

    public static boolean isActive(Context context) {
        return !isDestroyed(context);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setBackgroundResource(View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void setDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    public static void setResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    /**
     * Loads a url, file or uri into the view with Glide, showing placeholderRes meanwhile and on
     * failure.
     */
    public static void setImage(ImageView view, Object source, int placeholderRes) {
        if (isDestroyed(view.getContext())) {
            return;
        }
        Glide.with(view).load(source).placeholder(placeholderRes).error(placeholderRes).into(view);
    }

    /**
     * Cancels a pending load into the view, then shows the placeholder.
     */
    public static void loadPlaceholder(ImageView view, Drawable placeholder) {
        if (!isDestroyed(view.getContext())) {
            Glide.with(view).clear(view);
        }
        view.setImageDrawable(placeholder);
    }

    public static void applyBackground(ImageView view, Drawable background) {
        view.setImageDrawable(background);
    }

    public static boolean hasImage(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0;
    }

    /**
     * The artwork of the song: its custom artwork file, else the album artwork as the media store
     * serves it.
     */
    public static String getArtworkPath(Music music) {
        File custom = ArtworkDialog.getCustomArtworkFile(ActivityStackManager.getInstance().getContext(), music);
        if (custom.exists()) {
            return custom.getPath();
        }
        return "content://media/external/audio/albumart/" + music.getAlbumId();
    }

    public static File getCropOutputFile() {
        return getCropOutputFile(true);
    }

    /**
     * With keep, a new file under the skins folder that outlives the crop (a theme background);
     * otherwise one reused file in the cache folder.
     */
    public static File getCropOutputFile(boolean keep) {
        File dir;
        String name;
        if (keep) {
            dir = new File(FileUtil.getBaseDir() + "Skins");
            name = "crop_" + System.currentTimeMillis() + ".jpg";
        } else {
            dir = ActivityStackManager.getInstance().getContext().getCacheDir();
            name = "crop_temp.jpg";
        }
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * A new file for an edited theme's background.
     */
    public static File getTempFile() {
        return getCropOutputFile(true);
    }
}
