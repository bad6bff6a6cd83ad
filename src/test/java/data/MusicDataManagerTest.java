/*
 * Checks MusicDataManager against three songs inserted before each test: song list order,
 * playlists created by name and reordered by sort value, set membership, favourites, hidden songs
 * and folders, and the play history lists. Every test goes through the shared singleton and
 * compares titles or "name:count" strings built by the two helpers, so each expected list assumes
 * the store holds only these three songs.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import helper.MusicSetUtil;
import util.ActivityStackManager;

@RunWith(RobolectricTestRunner.class)
public class MusicDataManagerTest {
    /**
     * Taken once per test instance and never cleared in this class, so counts such as 3 for -1
     * rely on no other songs being stored.
     */
    private final MusicDataManager db = MusicDataManager.getInstance();
    private Music a;
    private Music b;
    private Music c;

    @Before
    public void store() {
        // Titles out of path order; c sits in another folder and was added last.
        b = song(1, "Blue", "Ann", "/m/pop/b.mp3", 100);
        // a is inserted after b yet is expected first in the full list, so that list is not in
        // insertion order; dateAdded 100, 200, 300 later gives the newest-first order Cedar,
        // Amber, Blue.
        a = song(2, "Amber", "Ann", "/m/pop/a.mp3", 200);
        c = song(3, "Cedar", "Cole", "/m/rock/c.mp3", 300);
    }

    /**
     * Inserts the song at once, so the returned object is the one later handed back to the
     * manager.
     */
    private Music song(int id, String title, String artist, String path, long added) {
        Music music = new Music(id);
        music.setTitle(title);
        music.setArtist(artist);
        music.setPath(path);
        music.setDateAdded(added);
        db.insertMusic(music);
        return music;
    }

    private static List<String> titles(List<Music> musics) {
        List<String> list = new ArrayList<>();
        for (Music music : musics) {
            list.add(music.getTitle());
        }
        return list;
    }

    /**
     * A new playlist reads as Road:0, so one assertion checks both order and counts.
     */
    private static List<String> names(List<MusicSet> sets) {
        List<String> list = new ArrayList<>();
        for (MusicSet set : sets) {
            list.add(set.getName() + ":" + set.getMusicCount());
        }
        return list;
    }

    @Test
    public void songsAndPlaylists_readBackInTheirOrder() {
        assertEquals(Arrays.asList("Amber", "Blue", "Cedar"), titles(db.getMusicList(-1)));
        // Asking for a name not yet stored is expected to create the playlist, which
        // containsSetName and getPlaylists then see.
        MusicSet road = db.getMusicSet("Road");
        MusicSet gym = db.getMusicSet("Gym");
        assertTrue(db.containsSetName("Gym"));
        assertFalse(db.containsSetName("Work"));
        // With false only the created playlists come back, in creation order; with true a
        // Favourite entry leads the list.
        assertEquals(Arrays.asList("Road:0", "Gym:0"), names(db.getPlaylists(false)));
        road.setSort(2);
        gym.setSort(1);
        // Road has sort 2 and Gym 1, so once the order is saved Gym reads before Road.
        db.updateMusicSetOrder(Arrays.asList(road, gym));
        assertEquals(Arrays.asList("Favourite:0", "Gym:0", "Road:0"), names(db.getPlaylists(true)));
        db.deleteMusicSet(gym);
        assertEquals(Arrays.asList("Road:0"), names(db.getPlaylists(false)));
    }

    @Test
    public void setMembers_afterAddRemoveAndReorder() {
        int id = db.getMusicSet("Road").getId();
        assertTrue(db.addMusicsToSet(Arrays.asList(c, a, b), id));
        // Adding a again reports false, as every song given is already a member, and the order c,
        // a, b stays as first added.
        assertFalse(db.addMusicsToSet(Arrays.asList(a), id));
        assertEquals(Arrays.asList("Cedar", "Amber", "Blue"), titles(db.getMusicList(id)));
        db.removeMusicsFromSet(Arrays.asList(a), id);
        // The saved order b, c replaces the members' order; a added afterwards goes to the end,
        // giving Blue, Cedar, Amber.
        db.saveMusicOrder(Arrays.asList(b, c), id);
        assertEquals(Arrays.asList("Blue", "Cedar"), titles(db.getMusicList(id)));
        db.addMusicsToSet(Arrays.asList(a), id);
        assertEquals(Arrays.asList("Blue", "Cedar", "Amber"), titles(db.getMusicList(id)));
        assertEquals(3, db.getMusicCount(id));
    }

    @Test
    public void favouritesAndCounts() {
        db.addFavorite(c.getId(), 1);
        // Favourites read back in the order they were added, Cedar before Amber, not in title
        // order.
        db.addFavorite(a.getId(), 1);
        assertEquals(Arrays.asList("Cedar", "Amber"), titles(db.getMusicList(MusicSetUtil.getFavoriteSet(
                ActivityStackManager.getInstance().getContext()))));
        assertTrue(db.getMusicList(-1).get(0).isFavorite());
        assertFalse(db.getMusicList(-1).get(1).isFavorite());
        db.removeFavorite(c.getId(), 1);
        assertEquals(Arrays.asList("Favourite:1"), names(db.getPlaylists(true)));
        assertEquals(3, db.getMusicCount(-1));
        // The count for -4 is 2 with three songs stored: it matches the two entries Ann and Cole
        // on the next line.
        assertEquals(2, db.getMusicCount(-4));
        assertEquals(Arrays.asList("Ann:2", "Cole:1"), names(db.getMusicSets(-4)));
    }

    @Test
    public void hiddenSongsAndFolders_areLeftOut() {
        int id = db.getMusicSet("Road").getId();
        db.addMusicsToSet(Arrays.asList(a, b, c), id);
        db.setHidden(a, true);
        assertEquals(Arrays.asList("Blue", "Cedar"), titles(db.getMusicList(-1)));
        assertEquals(Arrays.asList("Amber"), titles(db.getMusicList(-18)));
        // Hides the second set from getMusicSets(-6), which the next line expects to be /m/rock,
        // Cedar's folder.
        db.setHidden(db.getMusicSets(-6).get(1), true);
        assertEquals(Arrays.asList("/m/rock"), db.getHiddenFolders());
        // Amber hidden as a song and Cedar through its folder leave only Blue, in the full list,
        // in Road and under Ann.
        assertEquals(Arrays.asList("Blue"), titles(db.getMusicList(-1)));
        assertEquals(Arrays.asList("Blue"), titles(db.getMusicList(id)));
        assertEquals(Arrays.asList("Ann:1"), names(db.getMusicSets(-4)));
        assertEquals(Arrays.asList("/m/rock:1"), names(db.getHiddenFolders(-14)));
        db.setHidden(db.getHiddenFolders(-14).get(0), false);
        db.setHidden(Arrays.asList(a), false);
        // Road counts 3 again once both are shown, so hiding kept the playlist's members.
        assertEquals(3, db.getMusicCount(id));
    }

    /** Plays are told apart by their time in ms (the player's clock is the real one). */
    private static void nextMillis() {
        long now = System.currentTimeMillis();
        // Busy-waits, yielding each turn, until the clock passes the millisecond in which the call
        // began.
        while (System.currentTimeMillis() == now) {
            Thread.yield();
        }
    }

    @Test
    public void defaultSets_computedFromTheSongs() {
        db.recordPlay(c.getId());
        // Without the wait two plays could share a millisecond and the newest-first order Cedar,
        // Blue would not be fixed.
        nextMillis();
        db.recordPlay(b.getId());
        nextMillis();
        db.recordPlay(c.getId());
        android.content.Context context = ActivityStackManager.getInstance().getContext();
        // Cedar was played last and twice, Blue once, Amber never, so both lists read Cedar then
        // Blue and leave Amber out.
        assertEquals(Arrays.asList("Cedar", "Blue"), titles(db.getMusicList(MusicSetUtil.getRecentPlaySet(context))));
        assertEquals(Arrays.asList("Cedar", "Blue"), titles(db.getMusicList(MusicSetUtil.getMostPlaySet(context))));
        // Ordered by dateAdded newest first: 300, 200, 100.
        assertEquals(Arrays.asList("Cedar", "Amber", "Blue"), titles(db.getMusicList(MusicSetUtil.getRecentAddSet(context))));
        db.removeFromRecent(Arrays.asList(c));
        assertEquals(Arrays.asList("Blue"), titles(db.getMusicList(-2)));
        db.removeFromFavorite(Arrays.asList(c));
        assertEquals(Arrays.asList("Blue"), titles(db.getMusicList(-11)));
    }
}
