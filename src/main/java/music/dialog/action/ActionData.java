/*
 * Mutable holder that passes a single song, a song list or a music set into a MusicAction. Each
 * setter returns this, so callers can chain calls. The songs field has a getter but no setter in
 * this class; DeleteAction stops after dismissing when it is non-null.
 */
package music.dialog.action;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

public class ActionData {

    private Music music;
    private List<Music> songs;
    private MusicSet musicSet;
    private List<Music> musicList;

    public Music getMusic() {
        return music;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    public List<Music> getSongs() {
        return songs;
    }

    public ActionData setMusic(Music music) {
        this.music = music;
        return this;
    }

    public ActionData setMusicList(List<Music> musicList) {
        this.musicList = musicList;
        return this;
    }

    public ActionData setMusicSet(MusicSet musicSet) {
        this.musicSet = musicSet;
        return this;
    }

}
