package files;

import com.prisario.music.entity.Music;

/**
 * The data of a delete node: the song whose file it is.
 */
public class MusicNode {
    private final Music music;

    public MusicNode(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
