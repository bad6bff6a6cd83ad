/*
 * Wraps one MusicSet as a picker row. When the set has a path, the title and second line come from
 * it; otherwise both fall back to the set's name.
 */
package search;

import com.prisario.music.entity.MusicSet;

import java.io.File;

/** A set row: for folders, the folder's name and path. */
public class MusicSetItem extends FolderListItem {
    private final MusicSet musicSet;

    public MusicSetItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public MusicSet getItem() {
        return musicSet;
    }

    @Override
    public boolean isMusic() {
        return false;
    }

    @Override
    public String getTitle() {
        // For a path such as /sdcard/Music/Rock, the title is Rock, the last path segment, and the
        // description shows the whole path.
        return musicSet.getPath() != null ? new File(musicSet.getPath()).getName() : musicSet.getName();
    }

    @Override
    public String getDescription() {
        return musicSet.getPath() != null ? musicSet.getPath() : musicSet.getName();
    }
}
