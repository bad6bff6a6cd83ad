/*
 * Reads a lyric file from disk. EncodingDetector picks the charset by path before the stream
 * opens, so each openReader call reads the file afresh.
 */
package source;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import lyric.EncodingDetector;

/**
 * A lyric file read in the charset EncodingDetector finds for it.
 */
public class FileLyricSource extends FileSource {
    private final String path;

    public FileLyricSource(String path) {
        this.path = path;
    }

    @Override
    public BufferedReader openReader() throws IOException {
        String encoding = EncodingDetector.detectEncoding(path);
        // A missing file throws FileNotFoundException here, which reaches the caller as an
        // IOException.
        return new BufferedReader(new InputStreamReader(new FileInputStream(path), encoding));
    }

    @Override
    public String getPath() {
        return path;
    }
}
