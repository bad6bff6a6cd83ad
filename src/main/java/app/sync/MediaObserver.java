package app.sync;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches MediaStore audio and asks the sync manager for a (throttled) sync on every change.
 */
class MediaObserver extends ContentObserver {

    MediaObserver() {
        super(new Handler(Looper.getMainLooper()));
    }

    @Override
    public void onChange(boolean selfChange) {
        MusicSyncManager.getInstance().onChange();
    }
}
