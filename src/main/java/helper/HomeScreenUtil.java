/*
 * Asks the launcher to pin a shortcut for a music set. The shortcut's intent carries the set's id,
 * name and path as a JSON string for ActivityShortcutLauncher to read back. addToHomeScreen makes
 * the same call.
 */
package helper;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.prisario.music.activity.ActivityShortcutLauncher;
import com.prisario.music.entity.MusicSet;

import org.json.JSONException;
import org.json.JSONObject;

import media.music.musicplayer.R;

/**
 * Pins a launcher shortcut that opens a music set through ActivityShortcutLauncher, with extra
 * type "music_set" and the set as JSON ({"id", "name", "path"}) for MusicSetUtil.parseMusicSet.
 */
public class HomeScreenUtil {

    /**
     * Returns false when the launcher cannot pin shortcuts.
     */
    public static boolean addShortcut(Context context, MusicSet set) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("extra_type", "music_set");
        intent.putExtra("extra_data", toData(set));
        // The shortcut id joins the set id and name: set 7 named Jazz gives music_set_7_Jazz.
        // Pinning it again reuses that id, while a renamed set gets a new one.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "music_set_" + set.getId() + "_" + set.getName())
                .setShortLabel(set.getName())
                .setIcon(IconCompat.createWithResource(context, R.drawable.main_list))
                .setIntent(intent)
                .build();
        // The result says whether the request reached the launcher; with a null callback, no
        // notice comes back when the user accepts.
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }

    public static boolean addToHomeScreen(Context context, MusicSet set) {
        return addShortcut(context, set);
    }

    private static String toData(MusicSet set) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", set.getId());
            object.put("name", set.getName());
            object.put("path", set.getPath());
        } catch (JSONException e) {
            // The keys are fixed strings, so the checked exception is rethrown unchecked and
            // callers need no try block.
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
