/*
 * Reloads only the two grid counts with ids -2 and -11, the same ids as counts[3] and counts[5] in
 * MainFragment, and hands them to the fragment's grid adapter on the main thread.
 */
package app.fragment;

import data.BackgroundExecutor;
import data.MusicDataManager;

import util.MainHandler;

class ReloadRunnable implements Runnable {
    final MainFragment fragment;

    ReloadRunnable(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Counting runs on the background executor. The result is posted back and applied only if
        // the adapter exists.
        BackgroundExecutor.execute(() -> {
            final int recentlyPlayCount = MusicDataManager.getInstance().getMusicCount(-2);
            final int recentlyAddCount = MusicDataManager.getInstance().getMusicCount(-11);
            MainHandler.getInstance().post(() -> {
                if (fragment.infoAdapter != null) {
                    fragment.infoAdapter.updateRecentCounts(fragment.gridView, recentlyPlayCount, recentlyAddCount);
                }
            });
        });
    }
}
