package browser;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the storage browser. The root has no parent and lists the storage volumes. Its
 * children are filled by FolderNavigator the first time it is opened.
 */
public class FolderItem extends LrcFileItem {
    private final List<LrcFileItem> children = new ArrayList<>();
    private boolean loaded;
    private int icon;
    private int scrollPosition;
    private int scrollOffset;

    public FolderItem(FolderItem parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    public boolean isRoot() {
        return getParent() == null;
    }

    public boolean isSpecified() {
        return isRoot();
    }

    public List<LrcFileItem> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    void setChildren(List<LrcFileItem> items) {
        children.clear();
        children.addAll(items);
        loaded = true;
    }

    boolean isLoaded() {
        return loaded;
    }

    /** A drawable of its own, or 0 for the default folder artwork. */
    public int getIcon() {
        return icon;
    }

    public int getArtworkId() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    int getScrollPosition() {
        return scrollPosition;
    }

    int getScrollOffset() {
        return scrollOffset;
    }

    void setScroll(int position, int offset) {
        this.scrollPosition = position;
        this.scrollOffset = offset;
    }
}
