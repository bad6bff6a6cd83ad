/*
 * Immutable pair of a status code and an optional lyric line list, which is null when built from
 * the status-only constructor.
 */
package app.lyric.parse;

import java.util.List;

public class LyricResult {

    private final int status;
    private final List lines;

    public LyricResult(int status) {
        this.status = status;
        this.lines = null;
    }

    public LyricResult(int status, List lines) {
        this.status = status;
        this.lines = lines;
    }

    public int getStatus() {
        return status;
    }

    public List getLines() {
        return lines;
    }
}
