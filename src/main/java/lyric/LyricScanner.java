/*
 * Collects .lrc files into LyricFile entries, either those matching one song or every one the
 * device knows. Both methods gather results in a LinkedHashMap keyed by absolute path, so a file
 * reached twice is listed once, at the place it was first found. createLyricFile builds each
 * entry, using the file name without its extension as the title.
 */
package lyric;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import util.FileUtil;

/**
 * Finds .lrc files: those that belong to one song, or every one on the device.
 */
public abstract class LyricScanner {

    /**
     * .lrc files in the song's folder and in the app's lyric folder whose name contains the song
     * file's name or its title, ignoring case.
     */
    public static List<LyricFile> getLyricsOfMusic(Music music) {
        // Keyed by absolute path, so a file seen in both folders is kept once, for example when
        // the song itself sits in the app's lyric folder.
        Map<String, LyricFile> found = new LinkedHashMap<>();
        // Lowercased here and on each file name, so the contains tests ignore case; null when the
        // song has no path, which turns the name test off.
        String fileName = music.getPath() == null ? null : FileUtil.getFileNameWithoutExt(music.getPath()).toLowerCase();
        String title = music.getTitle() == null ? null : music.getTitle().toLowerCase();
        List<File> folders = new ArrayList<>();
        if (music.getPath() != null) {
            // getParentFile gives null for a path with no folder part; such a null folder is
            // skipped below.
            folders.add(new File(music.getPath()).getParentFile());
        }
        folders.add(new File(FileUtil.getRootPath() + "lyrics"));
        for (File folder : folders) {
            // listFiles returns null for a missing or unreadable folder, which is skipped rather
            // than failing.
            File[] files = folder == null ? null : folder.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (!file.isFile() || !name.endsWith(".lrc")) {
                    continue;
                }
                // The isEmpty guards matter because every name contains the empty string. Example:
                // for "/music/Song.mp3" titled "Hello", both "song.lrc" and "hello (live).lrc"
                // match.
                if ((fileName != null && !fileName.isEmpty() && name.contains(fileName))
                        || (title != null && !title.isEmpty() && name.contains(title))) {
                    // A file matching both tests is put once, since it has a single path key.
                    found.put(file.getAbsolutePath(), createLyricFile(file.getAbsolutePath(), music.getArtist()));
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    /**
     * Every .lrc file the media store knows, plus those in the app's lyric folder.
     */
    public static List<LyricFile> getAllLyrics(Context context) {
        Map<String, LyricFile> found = new LinkedHashMap<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        // try-with-resources closes the cursor; the query may return null, which the loop
        // condition checks.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns.DATA},
                MediaStore.Files.FileColumns.DATA + " LIKE ?", new String[]{"%.lrc"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Media store rows can point at files deleted since they were indexed, so each
                // path is checked on disk.
                if (path != null && FileUtil.exists(path)) {
                    found.put(path, createLyricFile(path, null));
                }
            }
        } catch (Exception ignored) {
            // No media store access: the app's own folder is still listed.
        }
        File[] files = new File(FileUtil.getRootPath() + "lyrics").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".lrc")) {
                    // A path already found through the media store is put again, but a
                    // LinkedHashMap keeps its first position on re-insertion.
                    found.put(file.getAbsolutePath(), createLyricFile(file.getAbsolutePath(), null));
                }
            }
        }
        return new ArrayList<>(found.values());
    }

    private static LyricFile createLyricFile(String path, String artist) {
        LyricFile lyricFile = new LyricFile();
        lyricFile.setTitle(FileUtil.getFileNameWithoutExt(path));
        lyricFile.setArtist(artist);
        lyricFile.setPath(path);
        return lyricFile;
    }
}
