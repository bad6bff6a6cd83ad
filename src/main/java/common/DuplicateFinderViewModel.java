/*
 * Groups library songs that match on normalised title, normalised artist and whole seconds of
 * duration, and tracks which copies the user marks for removal. start resets the selection and
 * scans on the background pool, posting a fresh ScanState for each song and then a final one that
 * holds the groups. getCopies reads those groups back from the last state to drive select-all.
 * Every selection change replaces the set held by selected.
 */
package common;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.ui.common.MusicSelector;
import data.BackgroundExecutor;
import data.MusicDataManager;

/**
 * Scans the library for duplicate songs: songs with the same title, artist and duration (to the
 * second) form a group. Holds the scan state and the songs selected for deletion.
 */
public class DuplicateFinderViewModel extends ViewModel implements MusicSelector {

    /**
     * Every update is a new object. Only the final one has groups set and scanning left false.
     */
    public static class ScanState {
        public boolean scanning;
        public int progress;
        public int total;
        public Music currentMusic;
        public List<DuplicateGroup> groups;
    }

    private final MutableLiveData<ScanState> scanState = new MutableLiveData<>();
    /**
     * Starts as an empty set, so getValue is never null for the selection checks below.
     */
    private final MutableLiveData<Set<Music>> selected = new MutableLiveData<>(new HashSet<>());
    private boolean scanned;

    public LiveData<ScanState> getScanState() {
        return scanState;
    }

    public LiveData<Set<Music>> getSelected() {
        return selected;
    }

    public boolean isScanned() {
        return scanned;
    }

    public void loadData() {
        start();
    }

    /**
     * Scans again from the start, off the main thread; the selection is cleared.
     */
    public void start() {
        // setValue must run on the main thread, so start has to be called there. The old selection
        // is cleared because it refers to the previous groups.
        scanned = true;
        selected.setValue(new HashSet<>());
        ScanState first = new ScanState();
        first.scanning = true;
        scanState.setValue(first);
        BackgroundExecutor.execute(() -> {
            // Set -1 with raw true comes back in title order, then by id. So each group's first
            // song, the one kept, is the earliest in that order.
            List<Music> musics = MusicDataManager.getInstance().getMusicList(new MusicSet(-1), true);
            // Insertion order keeps the groups in the order their first song was met.
            Map<String, DuplicateGroup> map = new LinkedHashMap<>();
            for (int i = 0; i < musics.size(); i++) {
                Music music = musics.get(i);
                ScanState state = new ScanState();
                state.scanning = true;
                state.progress = i;
                state.total = musics.size();
                state.currentMusic = music;
                // postValue may merge quick updates, so an observer can skip intermediate progress
                // values.
                scanState.postValue(state);
                // Example: title " Song ", artist "ARTIST" and 215400 ms give "song\nartist\n215".
                // 215999 ms gives the same key, but 216000 ms gives 216.
                String key = normalize(music.getTitle()) + '\n' + normalize(music.getArtist()) + '\n' + music.getDuration() / 1000;
                DuplicateGroup group = map.get(key);
                if (group == null) {
                    group = new DuplicateGroup();
                    map.put(key, group);
                }
                group.add(music);
            }
            List<DuplicateGroup> groups = new ArrayList<>();
            for (DuplicateGroup group : map.values()) {
                // Singletons are dropped, so only true duplicates reach the UI.
                if (group.getChildCount() > 1) {
                    groups.add(group);
                }
            }
            ScanState done = new ScanState();
            done.progress = musics.size();
            done.total = musics.size();
            done.groups = groups;
            scanState.postValue(done);
        });
    }

    private static String normalize(String text) {
        // Null becomes "", so songs missing a title or artist can still group with each other.
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The copies: every song of a group after its first, which is the one kept.
     */
    private Set<Music> getCopies() {
        Set<Music> copies = new HashSet<>();
        // Empty until the final state arrives, because intermediate states have no groups.
        ScanState state = scanState.getValue();
        if (state != null && state.groups != null) {
            for (DuplicateGroup group : state.groups) {
                for (int i = 1; i < group.getChildCount(); i++) {
                    copies.add(group.getChild(i));
                }
            }
        }
        return copies;
    }

    public boolean isAllSelected() {
        Set<Music> copies = getCopies();
        // The emptiness check stops a scan with no copies from reading as all selected. Set
        // equality means any extra or missing song gives false.
        return !copies.isEmpty() && selected.getValue().equals(copies);
    }

    /**
     * Selects every copy, keeping the first song of each group; when all copies are already
     * selected, clears the selection.
     */
    public void selectAll() {
        selected.setValue(isAllSelected() ? new HashSet<>() : getCopies());
    }

    @Override
    public boolean isSelected(Music music) {
        return selected.getValue().contains(music);
    }

    @Override
    public void setSelected(Music music, boolean select) {
        // A copy is changed so that the set observers already hold is not altered.
        Set<Music> set = new HashSet<>(selected.getValue());
        if (select) {
            set.add(music);
        } else {
            set.remove(music);
        }
        selected.setValue(set);
    }
}
