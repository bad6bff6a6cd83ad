/*
 * Keeps a process-wide cache of mounted storage volume paths and a list of listeners that are told
 * when media is mounted, unmounted or shared. In the cache and in a fresh lookup, the primary
 * external storage directory comes first. The first added listener registers one broadcast
 * receiver on the application, and removing the last listener unregisters it. The receiver empties
 * the cache before notifying, so a listener that asks for paths afterwards gets a fresh lookup.
 * The cache is only served while the receiver is registered, because otherwise nothing would clear
 * it.
 */
package com.lb.library.storage;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.storage.StorageManager;

import listener.StorageListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import util.ActivityStackManager;
import util.DebugConfig;
import util.DimenUtil;

/**
 * Has only static members; all state is shared across the process.
 */
public abstract class StorageHelper {
    /**
     * Drops the cached paths before calling the listeners in registration order, so their lookups
     * go to StorageManager again.
     */
    public static class StorageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            storageVolumes.clear();
            for (StorageListener l : (List<StorageListener>) storageListeners) {
                l.onStorageChanged();
            }
        }

    }

    /**
     * Last result of getMountedVolumePaths; an empty list means there is no cache.
     */
    private static final List storageVolumes = new ArrayList<>(2);
    private static List storageListeners = new ArrayList<>();
    private static StorageBroadcastReceiver storageReceiver;

    public static void addListener(StorageListener listener) {
        // A listener already in the list is ignored, so each one is notified at most once per
        // change.
        if (!storageListeners.contains(listener)) {
            storageListeners.add(listener);
            if (storageReceiver == null) {
                final Application application = ActivityStackManager.getInstance().getApplication();
                // With no application yet, no receiver is made; the next new listener tries again,
                // and until then the cache is bypassed.
                if (application != null) {
                    storageReceiver = new StorageBroadcastReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
                    intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                    intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
                    // Media broadcasts carry the volume as a file URI. A filter without a data
                    // scheme matches only intents that have no data, so the scheme is needed for
                    // these actions to arrive.
                    intentFilter.addDataScheme("file");
                    DimenUtil.registerReceiver(application, storageReceiver, intentFilter, true);
                }
            }
        }
    }

    public static List<String> getMountedVolumePaths(Context context) {
        // A copy of the cache is returned so callers cannot change it. The cache is skipped while
        // no receiver is registered, because nothing would clear it on a media change.
        if (!storageVolumes.isEmpty() && storageReceiver != null) {
            return new ArrayList<>(storageVolumes);
        }
        List paths = new ArrayList<String>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // StorageManager hides these methods, so they are called by reflection
            Method getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
            String[] volumePaths = (String[]) getVolumePathsMethod.invoke(storageManager);
            if (volumePaths != null) {
                Method getVolumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
                for (String path : volumePaths) {
                    String volumeState = (String) getVolumeStateMethod.invoke(storageManager, path);
                    if (Environment.MEDIA_MOUNTED.equals(volumeState)) {
                        paths.add(path);
                    }
                }
            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing method, is logged and keeps the paths
            // gathered before it.
            DebugConfig.logException("FileUtil", e);
        }
        final String externalFile = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        // With nothing found, the primary directory is the only entry; otherwise it is moved or
        // inserted to index 0 without a duplicate. Example: [/storage/sdcard1,
        // /storage/emulated/0] becomes [/storage/emulated/0, /storage/sdcard1].
        if (paths.isEmpty()) {
            paths.add(externalFile);
        } else {
            paths.remove(externalFile);
            paths.add(0, externalFile);
        }

        // The cache takes a copy of the entries; the returned list remains the caller's own.
        storageVolumes.clear();
        storageVolumes.addAll(paths);
        return paths;
    }

    public static void removeListener(StorageListener listener) {
        // The receiver is unregistered only when the last listener goes and the application is
        // available; otherwise it stays registered and keeps clearing the cache.
        if (storageListeners.remove(listener)) {
            if (storageListeners.size() == 0 && storageReceiver != null) {
                Application application = ActivityStackManager.getInstance().getApplication();
                if (application != null) {
                    application.unregisterReceiver(storageReceiver);
                    storageReceiver = null;
                }
            }
        }
    }


}
