package browser;

import java.io.File;

/**
 * Turns the files of a folder into browser items; returning null leaves a file out.
 */
public abstract class FolderFilter {
    public abstract LrcFileItem createItem(FolderItem parent, File file);
}
