package util;

import android.content.Context;

import java.io.File;

/**
 * Path and file helpers. Paths use '/' as the separator; folder results carry no trailing '/'
 * except getRootPath and getBaseDir, which are meant to have names appended.
 */
public class FileUtil {

    /**
     * The app's own files folder on external storage (internal storage when none is mounted),
     * ending with '/'.
     */
    public static String getRootPath() {
        Context context = ActivityStackManager.getInstance().getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The folder that holds downloaded app data such as skin lists, ending with '/'.
     */
    public static String getBaseDir() {
        return getRootPath();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(File file) {
        return file != null && file.delete();
    }

    /**
     * The file name of the path, e.g. "/a/b/song.mp3" gives "song.mp3".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        return index < 0 ? path : path.substring(index + 1);
    }

    /**
     * The file name with or without its extension.
     */
    public static String getFileName(String path, boolean withExtension) {
        String name = getFileName(path);
        if (name == null || withExtension) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getFileNameWithoutExt(String path) {
        return getFileName(path, false);
    }

    public static String getNameWithoutExtension(String path) {
        return getFileName(path, false);
    }

    /**
     * The extension of the file name, with its dot (".mp3") or without it ("mp3"); "" when the
     * name has none.
     */
    public static String getExtension(String path, boolean withDot) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * The folder holding the path, e.g. "/a/b/song.mp3" gives "/a/b"; "" for a bare name.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        if (index < 0) {
            return "";
        }
        return index == 0 ? "/" : path.substring(0, index);
    }

    public static String getParent(String path) {
        return getParentPath(path);
    }

    public static String getFolderPath(String path) {
        return getParentPath(path);
    }

    /**
     * The last segment of a folder path, e.g. "/a/b/" or "/a/b" gives "b".
     */
    public static String getFolderName(String folderPath) {
        if (folderPath == null) {
            return null;
        }
        String path = folderPath;
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return getFileName(path);
    }

    /**
     * True when any segment of the path starts with '.', i.e. the file or one of its folders is
     * hidden.
     */
    public static boolean isHiddenPath(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("/")) {
            if (segment.startsWith(".") && !segment.equals(".") && !segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns path when no file exists there. Otherwise the name is numbered with format, which
     * takes the name without extension and a counter (e.g. "%1$s(%2$d)" gives "song(1).mp3"), and
     * the first free number from 1 is used.
     */
    public static String getUniquePath(String path, String format) {
        if (!exists(path)) {
            return path;
        }
        String parent = getParentPath(path);
        String folder = parent.isEmpty() ? "" : (parent.endsWith("/") ? parent : parent + "/");
        String name = getFileName(path, false);
        String extension = getExtension(path, true);
        for (int i = 1; ; i++) {
            String candidate = folder + String.format(format, name, i) + extension;
            if (!exists(candidate)) {
                return candidate;
            }
        }
    }
}
