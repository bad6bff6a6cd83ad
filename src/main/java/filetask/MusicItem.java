package filetask;

import com.prisario.music.entity.Music;

/**
 * A song as the item of a file task.
 */
public class MusicItem {
    private final Music music;

    public MusicItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
