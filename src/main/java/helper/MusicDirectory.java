package helper;

import android.os.Environment;

import java.io.File;

/**
 * Where the audio editor saves its clips: a folder in the public Music directory.
 */
public class MusicDirectory {

    /** The clip folder, created if needed, ending with '/'. */
    public static String getSavePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Clips");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
