package deleter;

import java.io.File;

/**
 * One file to delete, with the object it stands for.
 */
public class TreeNode {
    private final File file;
    private final Object data;

    public TreeNode(File file, Object data) {
        this.file = file;
        this.data = data;
    }

    public File getFile() {
        return file;
    }

    public Object getData() {
        return data;
    }
}
