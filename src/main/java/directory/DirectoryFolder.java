package directory;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the folder browser. The root has no path and lists the storage volumes. Items are
 * filled by DirectoryLoader.loadFolder; the description (song count, artists, cover album) by
 * DirectoryLoader.loadFolderAsync. The scroll state is kept so going back restores it.
 */
public class DirectoryFolder extends DirectoryItem {
    private final String path;
    private final String title;
    private volatile List<DirectoryItem> items = new ArrayList<>();
    /** The root's every mounted volume, also those without songs, which its items leave out. */
    List<DirectoryItem> volumes = new ArrayList<>();
    private volatile String artist;
    private volatile int albumId;
    private int scrollPosition;
    private int scrollOffset;

    public DirectoryFolder(DirectoryFolder parent, String path, String title) {
        super(parent);
        this.path = path;
        this.title = title;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getSubtitle() {
        return path;
    }

    public List<DirectoryItem> getItems() {
        return items;
    }

    void setItems(List<DirectoryItem> items) {
        this.items = items;
    }

    /** The songs of this folder itself, in list order, as a new list the caller may change. */
    public List<Music> getMusicsInFolder(Music music) {
        List<Music> musics = new ArrayList<>();
        for (DirectoryItem item : items) {
            if (!item.isFolder()) {
                musics.add(((DirectoryMusicItem) item).getMusic());
            }
        }
        if (musics.isEmpty() && music != null) {
            musics.add(music);
        }
        return musics;
    }

    public boolean hasArtist() {
        return artist != null;
    }

    /** Description line: song count and artists under the folder, once loaded. */
    public String getArtist() {
        return artist;
    }

    void setDescription(String artist, int albumId) {
        this.artist = artist;
        this.albumId = albumId;
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }
}
