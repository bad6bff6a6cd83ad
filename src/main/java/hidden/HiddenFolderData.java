/*
 * A plain holder for the two lists the hidden-folders screen shows. Both start empty and are
 * replaced whole by their setters.
 */
package hidden;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

/** What the hidden-folders screen lists: the hidden folders, then the hidden songs. */
public class HiddenFolderData {
    private List<MusicSet> sets = new ArrayList<>();
    private List<Music> musics = new ArrayList<>();

    public List<MusicSet> getSets() {
        return sets;
    }

    public void setFolders(List<MusicSet> folders) {
        // The given list is stored as is, so passing null makes getSets return null.
        this.sets = folders;
    }

    public List<Music> getMusics() {
        return musics;
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
    }
}
