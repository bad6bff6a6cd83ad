/*
 * Accepts a Music whose path PathUtils.contains does not match against the excluded list. scan
 * uses it to strip excluded rows from the MediaStore results.
 */
package app.sync;

import com.prisario.music.entity.Music;

import java.util.List;

import util.ListUtils;
import files.PathUtils;

public class PathExclusionFilter implements ListUtils.Filter {

    private final List excludedPaths;

    public PathExclusionFilter(List excludedPaths) {
        this.excludedPaths = excludedPaths;
    }

    @Override
    public boolean accept(Object o) {
        return isIncluded((Music) o);
    }

    public boolean isIncluded(Music music) {
        return !PathUtils.contains(music.getPath(), this.excludedPaths);
    }
}
