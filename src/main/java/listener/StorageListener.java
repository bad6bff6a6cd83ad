package listener;

/**
 * Told by StorageHelper when a storage volume is mounted, unmounted or shared.
 */
public interface StorageListener {
    void onStorageChanged();
}
