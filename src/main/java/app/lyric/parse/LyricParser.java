/*
 * Contract for turning a FileSource into a LyricResult.
 */
package app.lyric.parse;

import source.FileSource;

public interface LyricParser {

    LyricResult parse(FileSource fileSource);

}
