/*
 * Runs ListUtils.filterList and ListUtils.filterMap with the path-exclusion filters and MusicJudge
 * over songs whose files lie in a temporary folder. It also checks countMatches. One song's file
 * exists, one lies under an excluded folder, and one was never created.
 */
package util;

import static org.junit.Assert.assertEquals;

import android.util.SparseArray;

import com.prisario.music.entity.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.sync.MusicJudge;
import app.sync.PathExclusionEntryFilter;
import app.sync.PathExclusionFilter;

/** The scan's filters through ListUtils: a filter keeps what it accepts. */
@RunWith(RobolectricTestRunner.class)
public class ListUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Music music(int id, String path) {
        Music music = new Music(id);
        music.setPath(path);
        // Every song starts at status 1, so the 2 read at the end shows a change made by the
        // judge.
        music.setStatus(1);
        return music;
    }

    @Test
    public void filters_keepWhatTheyAccept() throws Exception {
        // newFile creates kept.mp3 on disk. The gone path is only built and never created.
        String kept = tmp.newFile("kept.mp3").getPath();
        String gone = new File(tmp.getRoot(), "gone.mp3").getPath();
        String excluded = tmp.getRoot() + "/skip/x.mp3";
        List<String> excludedPaths = Arrays.asList(tmp.getRoot() + "/skip");

        // The list is copied into an ArrayList because Arrays.asList gives a fixed-size list, and
        // filterList shrinks the list it is given in place.
        List<Music> list = new ArrayList<>(Arrays.asList(music(1, kept), music(2, excluded)));
        ListUtils.filterList(list, new PathExclusionFilter(excludedPaths));
        assertEquals(1, list.size());
        assertEquals(kept, list.get(0).getPath());

        // LinkedHashMap keeps insertion order, which the key-list comparisons below depend on.
        Map<String, Music> stored = new LinkedHashMap<>();
        for (Music music : Arrays.asList(music(1, kept), music(2, excluded), music(3, gone))) {
            stored.put(music.getPath(), music);
        }
        ListUtils.filterMap(stored, new PathExclusionEntryFilter(excludedPaths));
        // Only the excluded path is dropped. Gone stays because the exclusion filter looks at
        // paths, not at files.
        assertEquals(Arrays.asList(kept, gone), new ArrayList<>(stored.keySet()));
        // The judge keeps the stored songs whose files are there; a gone one drops out, marked 2.
        SparseArray<Music> changed = new SparseArray<>();
        // The judge drops the song whose file is missing and records it in changed under its id,
        // 3.
        ListUtils.filterMap(stored, new MusicJudge(changed));
        assertEquals(Arrays.asList(kept), new ArrayList<>(stored.keySet()));
        assertEquals(1, changed.size());
        assertEquals(2, changed.get(3).getStatus());
        // Only 3 is greater than 2, so the count is 1.
        assertEquals(1, ListUtils.countMatches(Arrays.asList(1, 2, 3), o -> (Integer) o > 2));
    }
}
