package browser;

/**
 * A .lrc file row in the lyric file browser.
 */
public class LrcFileEntry extends LrcFileItem {

    public LrcFileEntry(FolderItem parent) {
        super(parent);
    }

    @Override
    public boolean isDirectory() {
        return false;
    }
}
