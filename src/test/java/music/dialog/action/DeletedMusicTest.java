/*
 * Covers the deleted-songs screen. The first test marks both scanned songs with delete state 0 and
 * deletes them through MusicDataManager, then on ActivityDeletedMusic restores the second row's
 * song and deletes the other one's file for good after confirming. The second test applies three
 * skins in turn and reads the delete label's text colour on a screen built after each.
 */
package music.dialog.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityDeletedMusic;
import com.prisario.music.entity.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import app.theme.Theme;
import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;
import theme.ThemeManager;
import theme.ThemeSkin;

@RunWith(RobolectricTestRunner.class)
public class DeletedMusicTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deletedSongsAreListedRestoredOrDeletedForGood() throws Exception {
        File folder = tmp.newFolder("Music");
        Host.wav(folder, "Evening.wav", 4000);
        Host.wav(folder, "Morning.wav", 3000);
        SongMenuTest.openAllSongs(folder);
        MusicDataManager db = MusicDataManager.getInstance();
        List<Music> all = db.getMusicList(-1);
        for (Music m : all) {
            // State 0 is set on each song before deleteMusics; the screen then lists both, as the
            // count of 2 checks.
            m.setDeleteState(0);
        }
        db.deleteMusics(all);

        ActivityDeletedMusic a = Robolectric.buildActivity(ActivityDeletedMusic.class).setup().get();
        Host.settle();
        RecyclerView list = a.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // The row's texts are read before its click, so the restored title can be matched against
        // what that row showed.
        String shown = Ui.texts(list.getChildAt(1));
        list.getChildAt(1).performClick();
        a.findViewById(R.id.restore_deleted_music).performClick();
        Host.settle();
        // The only song back in the library must be the one whose row was chosen.
        String restored = db.getMusicList(-1).get(0).getTitle();
        assertTrue(shown, shown.contains(restored));

        assertEquals(1, list.getAdapter().getItemCount());
        // The list is down to one row, the song not restored, which is selected for deletion.
        list.getChildAt(0).performClick();
        a.findViewById(R.id.delete_source_file).performClick();
        Host.settle();
        Ui.click(a, "Delete");
        Host.settle();
        // The file gone must be the other song's: if Evening was restored, Morning.wav is deleted,
        // and the other way round.
        assertFalse(new File(folder, restored.equals("Evening") ? "Morning.wav" : "Evening.wav").exists());
        assertEquals(0, db.getMusicList(-15).size());
        assertEquals(1, db.getMusicList(-1).size());
    }

    @Test
    public void deleteLabelIsLightOnDarkSkins_darkOnTheWhiteOne() throws Exception {
        Host.install(tmp.newFolder("Music"));
        Theme picture = (Theme) ThemeManager.getInstance().getCurrentSkin();
        // Three copies of the current skin form the cases, the second with its picture path
        // cleared; colors holds the expected label colour at the same index.
        Theme white = picture.copy(2, false);
        white.setPicturePath(null);
        ThemeSkin[] skins = {picture.copy(99, false), white, picture};
        int[] colors = {0xccffffff, 0xde000000, 0xccffffff};
        for (int i = 0; i < skins.length; i++) {
            ThemeManager.getInstance().applySkin(skins[i]);
            // Each screen is built after applySkin, so it reads the skin just applied.
            ActivityDeletedMusic a = Robolectric.buildActivity(ActivityDeletedMusic.class).setup().get();
            assertEquals(colors[i], ((TextView) a.findViewById(R.id.delete_source_file)).getCurrentTextColor());
        }
    }
}
