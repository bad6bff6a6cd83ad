/*
 * Map-entry form of PathExclusionFilter. accept is true for an entry whose Music path
 * PathUtils.contains does not match against the excluded list, which lets scan apply the same
 * exclusions to the stored map.
 */
package app.sync;

import com.prisario.music.entity.Music;

import java.util.List;
import java.util.Map;

import util.ListUtils;
import files.PathUtils;

public class PathExclusionEntryFilter implements ListUtils.Filter {

    private final List excludedPaths;

    public PathExclusionEntryFilter(List excludedPaths) {
        this.excludedPaths = excludedPaths;
    }

    @Override
    public boolean accept(Object o) {
        return isIncluded((Map.Entry) o);
    }

    public boolean isIncluded(Map.Entry entry) {
        return !PathUtils.contains(((Music) entry.getValue()).getPath(), this.excludedPaths);
    }
}
