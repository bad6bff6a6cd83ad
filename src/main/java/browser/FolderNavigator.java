package browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lb.library.storage.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import listener.StorageListener;
import media.music.musicplayer.R;
import util.ActivityStackManager;

/**
 * Walks storage folder by folder. The root lists the mounted volumes; other folders are listed
 * from disk through the FolderFilter, off the main thread, each time they are opened. The result
 * reaches the directory listener on the main thread. Screens call the same steps by two names.
 */
public class FolderNavigator implements StorageListener {

    /** Returns true to refuse opening folder (already listed) and stay on current. */
    public interface OpenFilter {
        boolean intercept(FolderItem current, FolderItem folder);
    }

    private final FolderFilter itemFactory;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OpenFilter openFilter;
    private FolderScanListener scanListener;
    private FolderScanListener directoryListener;
    private FolderItem root;
    private FolderItem current;
    private int request;
    private boolean released;

    public FolderNavigator(FolderFilter itemFactory) {
        this.itemFactory = itemFactory;
        StorageHelper.addListener(this);
    }

    public void setFilter(OpenFilter filter) {
        this.openFilter = filter;
    }

    public void setScanListener(FolderScanListener listener) {
        this.scanListener = listener;
    }

    public void setDirectoryListener(FolderScanListener listener) {
        this.directoryListener = listener;
    }

    public FolderItem getCurrentFolder() {
        return current;
    }

    /** Shows the list of storage volumes. */
    public void enterRoot() {
        root = new FolderItem(null);
        open(root, false);
    }

    public void start() {
        enterRoot();
    }

    /**
     * Lists folder anew and shows it, unless the open filter refuses it. fromHistory tells the
     * listener that the folder was reached by going back, so its saved scroll can be restored.
     */
    public void open(final FolderItem folder, final boolean fromHistory) {
        if (released) {
            return;
        }
        final int id = ++request;
        executor.execute(() -> {
            final List<LrcFileItem> items = folder.isRoot() ? listVolumes(folder) : listFolder(folder);
            handler.post(() -> {
                if (released || id != request) {
                    return;
                }
                folder.setChildren(items);
                if (!folder.isRoot() && openFilter != null && openFilter.intercept(current, folder)) {
                    return;
                }
                current = folder;
                if (directoryListener != null) {
                    directoryListener.onDirectoryChanged(folder, fromHistory);
                }
            });
        });
    }

    public void navigateTo(FolderItem folder, boolean fromHistory) {
        open(folder, fromHistory);
    }

    /** Goes up to the parent folder; false when there is none. */
    public boolean navigateUp() {
        if (current == null || current.getParent() == null) {
            return false;
        }
        open(current.getParent(), true);
        return true;
    }

    public boolean canGoUp() {
        return navigateUp();
    }

    /** Keeps the first visible row of the current folder, to come back to it later. */
    public void saveScrollPosition(LinearLayoutManager layoutManager) {
        if (current == null) {
            return;
        }
        int position = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(position);
        current.setScroll(Math.max(position, 0), view != null ? view.getTop() : 0);
    }

    public void saveScroll(LinearLayoutManager layoutManager) {
        saveScrollPosition(layoutManager);
    }

    /** Scrolls to the position saved for the current folder, the top when none was saved. */
    public void restoreScrollPosition(LinearLayoutManager layoutManager) {
        if (current != null) {
            layoutManager.scrollToPositionWithOffset(current.getScrollPosition(), current.getScrollOffset());
        }
    }

    public void scrollToTop(LinearLayoutManager layoutManager) {
        restoreScrollPosition(layoutManager);
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        executor.shutdownNow();
        StorageHelper.removeListener(this);
    }

    /** Volumes came or went: the root is listed again if shown, and the scan listener told. */
    @Override
    public void onStorageChanged() {
        if (current == null || current.isRoot()) {
            enterRoot();
        }
        if (scanListener != null) {
            scanListener.loadFolders();
        }
    }

    private List<LrcFileItem> listVolumes(FolderItem root) {
        List<LrcFileItem> items = new ArrayList<>();
        Context context = ActivityStackManager.getInstance().getContext();
        if (context == null) {
            return items;
        }
        for (String path : StorageHelper.getMountedVolumePaths(context)) {
            FolderItem volume = new FolderItem(root);
            volume.setName(new File(path).getName());
            volume.setPath(path);
            volume.setIcon(R.drawable.main_folder);
            items.add(volume);
        }
        return items;
    }

    /** Folders first, then files, each by name ignoring case. */
    private List<LrcFileItem> listFolder(FolderItem folder) {
        List<LrcFileItem> items = new ArrayList<>();
        File[] files = folder.getPath() == null ? null : new File(folder.getPath()).listFiles();
        if (files == null) {
            return items;
        }
        for (File file : files) {
            LrcFileItem item = itemFactory.createItem(folder, file);
            if (item != null) {
                items.add(item);
            }
        }
        Collections.sort(items, (a, b) -> {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
        });
        return items;
    }
}
