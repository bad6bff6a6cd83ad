package source;

import java.io.BufferedReader;
import java.io.StringReader;

/**
 * A source with no text, used by status-only results.
 */
public class EmptyLyricSource extends FileSource {

    @Override
    public BufferedReader openReader() {
        return new BufferedReader(new StringReader(""));
    }
}
