package source;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Where lyric text comes from; each call opens a new reader that the caller closes.
 */
public abstract class FileSource {

    public abstract BufferedReader openReader() throws IOException;

    /**
     * The file behind the text, or null when the text has no file.
     */
    public String getPath() {
        return null;
    }
}
