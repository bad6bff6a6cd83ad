/*
 * Turns change callbacks into throttled background syncs of the music library. onChange, the
 * ChangeListener hook, calls requestSync. requestSync posts message 1 on the main looper no sooner
 * than 6 seconds after the previous schedule. Unless a sync is already running, handleMessage
 * hands the handler itself to a one-thread executor, and run performs one MediaStore scan through
 * FixedScanStrategy. The syncing flag is set on the main thread and cleared on the worker, which
 * keeps scans from overlapping.
 */
package app.sync;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.lb.library.storage.StorageHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import listener.ChangeListener;

import util.ActivityStackManager;
import util.PlatformChecker;

import player.control.MusicUtil;

import threading.NamedThreadFactory;
import task.TaskQueue;

public class MusicSyncManager implements ChangeListener {
    private static MusicSyncManager instance;
    private final Executor executor;
    private final DelayedSyncHandler handler;
    private final MediaObserver observer;
    private boolean observing = false;
    /**
     * Written by the main-thread handler and by the sync thread, hence volatile.
     */
    private volatile boolean syncing;
    private Application application;

    private MusicSyncManager() {
        MediaObserver dataObserver = new MediaObserver();
        this.observer = dataObserver;
        DelayedSyncHandler syncHandler = new DelayedSyncHandler();
        this.handler = syncHandler;
        // One core thread and one maximum thread, so queued syncs run one at a time on the named
        // thread.
        this.executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.MINUTES, new TaskQueue(), new NamedThreadFactory("sourceSyncThread"));
    }

    /** One instance per Application (a new Application, as each run of the host makes, watches with its own). */
    public static MusicSyncManager getInstance() {
        Application app = ActivityStackManager.getInstance().getApplication();
        // Rebuilds the singleton when the current Application differs from the one it was made
        // for. The second check inside the lock stops two threads from both creating one.
        if (instance == null || instance.application != app) {
            synchronized (MusicSyncManager.class) {
                if (instance == null || instance.application != app) {
                    instance = new MusicSyncManager();
                    instance.application = app;
                }
            }
        }
        return instance;
    }

    @Override
    public void onChange() {
        requestSync();
    }

    public boolean isSyncing() {
        return this.syncing;
    }

    public void startObserving(Context context) {
        // The observing flag makes repeated start or stop calls no-ops. The descendant flag passed
        // to the resolver is whatever PlatformChecker.isAtLeast(29) returns.
        if (!this.observing) {
            this.observing = true;
            StorageHelper.addListener(this);
            context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PlatformChecker.isAtLeast(29), this.observer);
        }
    }

    public void requestSync() {
        this.handler.scheduleSync();
    }

    public void stopObserving(Context context) {
        if (this.observing) {
            this.observing = false;
            StorageHelper.removeListener(this);
            context.getContentResolver().unregisterContentObserver(this.observer);
        }
    }


    private final class DelayedSyncHandler extends Handler implements Runnable {
        /**
         * Elapsed-realtime stamp of the last schedule or forced reset. It is read and written on
         * both the main and the sync thread.
         */
        private volatile long lastSyncTime;

        public DelayedSyncHandler() {
            super(Looper.getMainLooper());
        }

        // Throttles syncs to at most one every 6 seconds.
        public void scheduleSync() {
            // A pending message absorbs further requests. For example, a last schedule 2000 ms ago
            // gives a delay of 6000-2000=4000, while one 9000 ms ago gives -3000, which is clamped
            // to 0. The stamp is taken at scheduling time, not when the sync runs.
            if (!hasMessages(1)) {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long delay = 6000 - (elapsedRealtime - this.lastSyncTime);
                if (delay < 0) {
                    delay = 0;
                }
                this.lastSyncTime = elapsedRealtime;
                this.sendEmptyMessageDelayed(1, delay);
            }
        }

        public ScanResult performSync(boolean scanForceRefresh, boolean forceRefresh, boolean resetTimer) {
            // Drops any pending scheduled message first, and resetTimer restarts the 6-second
            // window. With no Application, it returns an all-zero ScanResult without scanning.
            this.removeMessages(1);
            if (resetTimer) {
                this.lastSyncTime = SystemClock.elapsedRealtime();
            }
            Application application = ActivityStackManager.getInstance().getApplication();
            if (application != null) {
                return new FixedScanStrategy(scanForceRefresh).scan(application, forceRefresh);
            }
            return new ScanResult();
        }

        @Override
        public void handleMessage(Message message) {
            // A message that arrives while a sync runs is dropped, not retried. A change during a
            // sync needs another requestSync to be picked up.
            if (message.what == 1 && !MusicSyncManager.this.isSyncing()) {
                MusicSyncManager.this.syncing = true;
                MusicSyncManager.this.executor.execute(this);
            }
        }

        @Override
        public void run() {
            // One MusicUtil.shouldForceScan value drives the strategy flag, the quick-scan flag
            // and the timer reset together.
            boolean forceScan = MusicUtil.shouldForceScan();
            try {
                performSync(forceScan, forceScan, forceScan);
            } finally {
                // Cleared in finally so that a throwing scan does not leave every later message
                // ignored.
                MusicSyncManager.this.syncing = false;
            }
        }
    }
}
