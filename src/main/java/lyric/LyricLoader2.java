package lyric;

import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import util.FileUtil;

/**
 * Number parsing for lyric tags and saving lyric text to files.
 */
public abstract class LyricLoader2 {

    /**
     * The value of a decimal digit, or -1 for any other character.
     */
    public static int digitValue(char ch) {
        return ch >= '0' && ch <= '9' ? ch - '0' : -1;
    }

    /**
     * Parses a trimmed decimal number with an optional leading '-'; anything else gives -1.
     */
    public static int parseNumber(String str) {
        if (str == null) {
            return -1;
        }
        str = str.trim();
        boolean negative = str.startsWith("-");
        int start = negative ? 1 : 0;
        if (start >= str.length() || str.length() - start > 9) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < str.length(); i++) {
            int digit = digitValue(str.charAt(i));
            if (digit == -1) {
                return -1;
            }
            value = value * 10 + digit;
        }
        return negative ? -value : value;
    }

    /**
     * The digits from offset on as a millisecond time, e.g. "NONE1700000000000" with offset 4;
     * anything not a plain number gives 0.
     */
    public static long parseTimestamp(String str, int offset) {
        if (str == null || offset >= str.length()) {
            return 0;
        }
        long value = 0;
        for (int i = offset; i < str.length(); i++) {
            int digit = digitValue(str.charAt(i));
            if (digit == -1 || value > Long.MAX_VALUE / 10) {
                return 0;
            }
            value = value * 10 + digit;
        }
        return value;
    }

    /**
     * The song's own lyric file when it already has one, else name.lrc in the app's lyric folder,
     * with characters that file names cannot hold replaced by '_'.
     */
    public static String generatePath(Music music, String name) {
        String current = music.getLyricPath();
        if (current != null && !current.startsWith("NONE") && FileUtil.exists(current)) {
            return current;
        }
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(music.getId());
        }
        return FileUtil.getRootPath() + "lyrics/" + name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".lrc";
    }

    /**
     * Writes the text as UTF-8, creating missing folders; false when it could not be written.
     */
    public static boolean saveLyric(String text, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
