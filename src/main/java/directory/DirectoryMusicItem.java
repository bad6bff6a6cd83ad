/*
 * A song row of the folder browser: it wraps one Music, says it is not a folder, and uses the
 * song's title as its row title.
 */
package directory;

import com.prisario.music.entity.Music;

public class DirectoryMusicItem extends DirectoryItem {
    private final Music music;

    public DirectoryMusicItem(DirectoryFolder parent, Music music) {
        super(parent);
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public String getTitle() {
        return music.getTitle();
    }
}
