/*
 * Serves a lyric string from memory. Null is stored as empty, and each openReader call starts
 * again from the first character.
 */
package source;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * Lyric text held in memory.
 */
public class TextLyricSource extends FileSource {
    private final String text;

    public TextLyricSource(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public BufferedReader openReader() {
        return new BufferedReader(new StringReader(text));
    }
}
