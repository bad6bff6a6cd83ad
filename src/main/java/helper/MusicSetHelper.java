/*
 * Helpers that screens use to label music sets, keep the display awake and hand song files to
 * other apps through the system share chooser. Set labels come from MusicSetUtil's titles, and
 * clearing is offered only for sets whose id is 1 or above. Sharing turns each song's path into a
 * content uri from the app's FileProvider, falling back to a plain file uri. The share intent then
 * grants read access to the receiving app.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

/**
 * Sharing songs, set labels and keeping the screen on.
 */
public class MusicSetHelper {

    public static String getDisplayName(Context context, MusicSet set) {
        return MusicSetUtil.getDisplayName(set);
    }

    /** Favourites and playlists can be cleared; the label is the set's name, null for others. */
    public static String getClearLabel(Context context, MusicSet set) {
        // Example: id 1 (favourites) gets its title, while -1 (all songs) or -2 (recent play) give
        // null, so there is nothing to clear; a null set also gives null.
        return set != null && set.getId() >= 1 ? getDisplayName(context, set) : null;
    }

    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        // The flag belongs to the activity's window, so it holds until it is cleared here or the
        // window goes away.
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private static Uri uriOf(Context context, Music music) {
        File file = new File(music.getPath());
        try {
            return FileProvider.getUriForFile(context, context.getString(R.string.file_provider_name), file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    /** Opens the share chooser with the song's audio file. */
    public static void shareMusic(Activity activity, Music music) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(activity, music));
        // Without this grant the receiving app could not open the provider's content uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /** Opens the share chooser with the songs' audio files. */
    public static void shareMusics(Activity activity, List musics) {
        ArrayList<Uri> uris = new ArrayList<>();
        // The list is raw: each element is cast to Music, so any other element type throws
        // ClassCastException. Uris keep the songs' order.
        for (Object music : musics) {
            uris.add(uriOf(activity, (Music) music));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
