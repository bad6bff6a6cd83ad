/*
 * Opens a plain file stream at the clip's path for AudioTarget, so the write, and its deletion by
 * finish on failure, happen on that same file.
 */
package cliptarget;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the clip straight to the file at the clip's path.
 */
public class FileAudioTarget extends AudioTarget {

    public FileAudioTarget(Music music) {
        super(music);
    }

    @Override
    public OutputStream open() throws IOException {
        File file = new File(music.getPath());
        // A bare file name has no parent and skips mkdirs; mkdirs' result is not checked, so a
        // folder that cannot be made surfaces as a FileNotFoundException from the stream below.
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }
}
