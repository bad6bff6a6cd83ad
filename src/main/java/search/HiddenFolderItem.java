/*
 * Wraps one Music as a picker row. Its title is the song's title, its second line is the artist,
 * and isMusic reports true.
 */
package search;

import com.prisario.music.entity.Music;

/** A song row: title and artist. */
public class HiddenFolderItem extends FolderListItem {
    private final Music music;

    public HiddenFolderItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public Music getItem() {
        return music;
    }

    /**
     * SearchAdapter uses this value to give the row the song view type rather than the set view
     * type.
     */
    @Override
    public boolean isMusic() {
        return true;
    }

    @Override
    public String getTitle() {
        return music.getTitle();
    }

    @Override
    public String getDescription() {
        return music.getArtist();
    }
}
