package backup;

import java.io.File;

/**
 * One saved playlist backup: its file, when it was made, the names of its playlists and how
 * many songs they hold together.
 */
public class BackupItem {
    private final File file;
    private final long time;
    private final String title;
    private final int playlistCount;
    private final int musicCount;

    public BackupItem(File file, long time, String title, int playlistCount, int musicCount) {
        this.file = file;
        this.time = time;
        this.title = title;
        this.playlistCount = playlistCount;
        this.musicCount = musicCount;
    }

    public File getFile() {
        return file;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getPlaylistCount() {
        return playlistCount;
    }

    public int getMusicCount() {
        return musicCount;
    }
}
