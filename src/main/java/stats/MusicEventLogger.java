package stats;

import android.util.Log;

/**
 * A plain local log of list edits; nothing is sent anywhere.
 */
public class MusicEventLogger {

    private static final String TAG = "MusicEvent";

    /** The songs of a set were moved in an edit list. */
    public static void logEvent(int setId) {
        Log.d(TAG, "edit order of set " + setId);
    }

    /** The songs of a set were reordered by dragging in its song list. */
    public static void logReorder(int setId) {
        Log.d(TAG, "reorder set " + setId);
    }
}
