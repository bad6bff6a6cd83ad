/*
 * Serves lyric text held as raw bytes. ICU's CharsetDetector guesses the charset each time a
 * reader is opened, and the path given at construction is reported unchanged.
 */
package source;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

/**
 * Lyric bytes in memory, decoded in the charset detected from the bytes themselves.
 */
public class BytesLyricSource extends FileSource {
    private final byte[] bytes;
    private final String path;

    public BytesLyricSource(byte[] bytes, String path) {
        // Null becomes an empty array, so detection and reading work on no data instead of
        // failing.
        this.bytes = bytes == null ? new byte[0] : bytes;
        this.path = path;
    }

    @Override
    public BufferedReader openReader() throws IOException {
        CharsetMatch match = new CharsetDetector().setText(bytes).detect();
        // With no detector match, the bytes are read as UTF-8. A charset name that Java does not
        // support makes InputStreamReader throw UnsupportedEncodingException, which is an
        // IOException.
        String encoding = match != null ? match.getName() : "UTF-8";
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), encoding));
    }

    @Override
    public String getPath() {
        return path;
    }
}
