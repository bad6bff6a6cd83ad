package directory;

import android.view.View;

/**
 * Clicks on the rows of the folder browser; v is the row or its menu button.
 */
public interface DirectoryCallback {
    void onFolderItemClick(DirectoryItem item, View v);

    default void onItemClick(DirectoryItem item, View v) {
        onFolderItemClick(item, v);
    }
}
