package lyric;

import java.util.List;

import source.FileSource;

/**
 * The outcome of one lyric load: the source read, a state code and the parsed lines.
 * States: 0 timed lyrics, 2 not found while offline, 3 not found or unreadable, 4 empty,
 * 5 text without time tags.
 */
public class LrcState {
    private final FileSource source;
    private int state;
    private List lyric;

    public LrcState(FileSource source) {
        this.source = source;
    }

    public FileSource getSource() {
        return source;
    }

    public void setResult(int state, List lyric) {
        this.state = state;
        this.lyric = lyric;
    }

    public int getState() {
        return state;
    }

    /**
     * The parsed LyricLine list, or null for status-only results.
     */
    public List getLyric() {
        return lyric;
    }
}
