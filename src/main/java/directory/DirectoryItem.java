package directory;

/**
 * One row of the folder browser: a folder or a song, inside its parent folder.
 */
public abstract class DirectoryItem {
    private final DirectoryFolder parent;

    protected DirectoryItem(DirectoryFolder parent) {
        this.parent = parent;
    }

    public DirectoryFolder getParent() {
        return parent;
    }

    public abstract boolean isFolder();

    public abstract String getTitle();
}
