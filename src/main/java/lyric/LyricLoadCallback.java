/*
 * Hooks a lyric load calls around a LyricRequest: loaded check, start, finish, search permission.
 */
package lyric;

import android.content.Context;

public interface LyricLoadCallback {
    boolean isLoaded(LyricRequest request);

    void onLoadStart(LyricRequest request);

    void onLoadFinish(LyricRequest request, LrcState result);

    boolean canSearch(Context context);
}
