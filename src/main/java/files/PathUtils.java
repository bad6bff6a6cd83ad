package files;

import java.io.File;
import java.util.Collection;

public class PathUtils {

    /**
     * True when path is one of the folders or lies inside one of them. A folder matches whole
     * segments only: "/a/b" holds "/a/b/c.mp3" but not "/a/bc.mp3".
     */
    public static boolean contains(String path, Collection<String> folders) {
        if (path == null || folders == null) {
            return false;
        }
        for (String folder : folders) {
            if (folder == null || folder.isEmpty()) {
                continue;
            }
            String prefix = folder.endsWith(File.separator) ? folder : folder + File.separator;
            if (path.equals(folder) || path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
