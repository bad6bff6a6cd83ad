package browser;

/**
 * One entry of a storage browser: a file or, as FolderItem, a folder. Screens name the same
 * things two ways (name/title, directory/folder); both are kept.
 */
public class LrcFileItem {
    private final FolderItem parent;
    private String name;
    private String path;

    public LrcFileItem(FolderItem parent) {
        this.parent = parent;
    }

    public FolderItem getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDirectory() {
        return false;
    }

    public boolean isFolder() {
        return isDirectory();
    }
}
