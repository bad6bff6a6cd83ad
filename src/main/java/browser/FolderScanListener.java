package browser;

/**
 * Hears from a FolderNavigator: onDirectoryChanged when a folder is shown (fromHistory is true
 * when it was reached by going back up), loadFolders when the storage volumes changed.
 */
public interface FolderScanListener {
    void onDirectoryChanged(FolderItem directory, boolean fromHistory);

    default void loadFolders() {
    }
}
