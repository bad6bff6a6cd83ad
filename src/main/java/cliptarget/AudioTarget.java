package cliptarget;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where a clip is written: open gives the stream for the clip's bytes, finish completes or undoes
 * the write. The clip's Music holds the destination path.
 */
public abstract class AudioTarget {
    protected final Music music;

    protected AudioTarget(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    public abstract OutputStream open() throws IOException;

    /** Called after the stream is closed; on success the clip's size and date are refreshed. */
    public boolean finish(boolean success) {
        File file = new File(music.getPath());
        if (!success) {
            file.delete();
            return false;
        }
        music.setSize(file.length());
        music.setDateModified(file.lastModified());
        return file.exists();
    }
}
