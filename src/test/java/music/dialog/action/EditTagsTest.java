/*
 * Follows a song from its row menu to its details dialog and on to the tag editor. The details
 * must show the file name and 8000, the sample rate of the format registered with the extractor
 * for this file. The editor is built from the intent the details' edit button starts, and saving
 * new title, artist and year writes them to the library and finishes the editor.
 */
package music.dialog.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;
import android.widget.EditText;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class EditTagsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void detailsShowTheSongAndItsEditorSavesTags() throws Exception {
        File folder = tmp.newFolder("Music");
        File wav = Host.wav(folder, "Evening.wav", 4000);
        // The host's media extractor tells the file's stream format, as Android's would.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1);
        // Registered under the file's path before the song is opened, with an empty sample array,
        // so the details can read a stream format for it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(wav.getPath()), format, new byte[0]);
        ActivityAlbumMusic a = SongMenuTest.openAllSongs(folder);
        // findViewById returns the first match, so this opens the menu of the first row.
        a.findViewById(R.id.music_item_menu).performClick();
        Host.settle();
        // The menu's second title icon opens the details dialog read below.
        Ui.dialog(a).getDialog().findViewById(R.id.bottom_menu_title_icon_2).performClick();
        Host.settle();
        View details = Ui.dialog(a).getDialog().getWindow().getDecorView();
        String shown = Ui.texts(details);
        assertTrue(shown, shown.contains("Evening.wav") && shown.contains("8000"));
        details.findViewById(R.id.dialog_button_edit).performClick();
        Host.settle();

        // The edit button only records the intent it starts, so the editor is built from that
        // captured intent.
        Intent edit = Shadows.shadowOf(a).getNextStartedActivity();
        ActivityEditTags e = Robolectric.buildActivity(ActivityEditTags.class, edit).setup().get();
        ((EditText) e.findViewById(R.id.music_edit_name)).setText("Dusk");
        ((EditText) e.findViewById(R.id.music_edit_artist)).setText("Ada");
        ((EditText) e.findViewById(R.id.music_edit_year)).setText("1999");
        e.findViewById(R.id.menu_save).performClick();
        Host.settle();
        Music saved = MusicDataManager.getInstance().getMusicList(-1).get(0);
        assertEquals("Dusk", saved.getTitle());
        assertEquals("Ada", saved.getArtist());
        // The year typed as text is stored as the number 1999.
        assertEquals(1999, saved.getYear());
        // Saving also closes the editor.
        assertTrue(e.isFinishing());
    }
}
