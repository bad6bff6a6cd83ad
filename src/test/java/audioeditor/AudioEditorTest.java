package audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.entity.Music;
import com.prisario.music.model.soundclip.SoundWaveView;
import com.prisario.music.model.soundclip.TimeEditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import common.ResId;
import helper.MusicDirectory;
import host.Host;
import media.music.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class AudioEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    private Activity open(File file, int millis) throws Exception {
        Host.install(file.getParentFile());
        Music music = new Music();
        music.setPath(file.getPath());
        music.setTitle("Tone");
        music.setDuration(millis);
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAudioEditor.launch(menu, music);
        Intent intent = Shadows.shadowOf(menu).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Activity activity = Robolectric.buildActivity(ActivityAudioEditor.class, intent).setup().get();
        Host.settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types a time into the field and leaves it, as a user would. */
    private static void type(Activity activity, int id, String time) {
        TimeEditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(time);
        field.clearFocus();
        field.commitInput();
    }

    private static void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void songOpensWithItsWaveformAndTimes() throws Exception {
        Activity activity = open(Host.wav(tmp.newFolder("Music"), "Tone.wav", 5000), 5000);
        SoundWaveView wave = activity.findViewById(R.id.audio_editor_wave);
        assertEquals(5000, wave.getDuration());
        assertEquals("00:00.00", text(activity, R.id.audio_editor_start_time));
        assertEquals("00:05.00", text(activity, R.id.audio_editor_end_time));
        assertEquals("00:05.00", text(activity, R.id.audio_editor_length));

        assertNull(open(new File(tmp.getRoot(), "Music/Tone.xyz"), 5000));
        assertEquals(app.getString(R.string.format_not_support, "xyz"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipIsSavedAsANewSongAndATakenNameIsRefused() throws Exception {
        Activity activity = open(Host.wav(tmp.newFolder("Music"), "Tone.wav", 5000), 5000);
        type(activity, R.id.audio_editor_start_time, "00:01.00");
        type(activity, R.id.audio_editor_end_time, "00:03.00");
        assertEquals("00:02.00", text(activity, R.id.audio_editor_length));
        type(activity, R.id.audio_editor_end_time, "no time");
        assertEquals("00:03.00", text(activity, R.id.audio_editor_end_time));

        new File(MusicDirectory.getSavePath(), "Taken.wav").createNewFile();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        clickDialogButton(ResId.positiveButton);
        EditText name = (EditText) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(ResId.customPanel)).getChildAt(0);
        name.setText("Taken");
        clickDialogButton(ResId.positiveButton);
        assertEquals(app.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        name.setText("Clip");
        clickDialogButton(ResId.positiveButton);
        Host.settle();

        File clip = new File(MusicDirectory.getSavePath(), "Clip.wav");
        assertTrue(clip.exists());
        // 2 s of 8 kHz 16-bit mono after the 44-byte header, and in the library with its length.
        assertEquals(44 + 2 * 8000 * 2, clip.length());
        Music saved = (Music) data.MusicDataManager.getInstance().getMusicMap().get(clip.getPath());
        assertEquals(2000, saved.getDuration());
    }
}
