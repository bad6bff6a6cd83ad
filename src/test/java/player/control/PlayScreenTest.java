/*
 * Checks the full play screen against a queue that is already playing: PlayTest.playing writes
 * Alpha, Beta and Gamma, taps Beta and leaves it playing. MusicPlayActivity then shows Beta's
 * title and a three-page pager that opens on page 1. The test steps the mode button, skips and
 * pauses, favourites the current song, sets the tempo through TempoDialog and opens
 * MusicMoreDialog, checking AudioController after each step.
 */
package player.control;

import static org.junit.Assert.*;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.prisario.music.activity.MusicPlayActivity;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;
import ui.dialog.MusicMoreDialog;
import ui.dialog.TempoDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playScreenShowsTheSongAndItsControlsAct() throws Exception {
        PlayTest.playing(tmp.newFolder("Music"));
        AudioController controller = AudioController.getInstance();
        FragmentActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        Host.settle();
        assertEquals("Beta", ((TextView) activity.findViewById(R.id.music_play_name)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.music_play_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Mode: repeat all, then repeat one, which plays Beta again at its end
        activity.findViewById(R.id.control_mode).performClick();
        assertEquals(0, controller.getAudioMode().getMode());
        // The seek lands 500 ms before the 60 s end so one settle runs past it. Beta still current
        // and still playing shows the song repeated instead of moving to the next one.
        controller.seekTo(59500, false);
        Host.settle();
        assertEquals("Beta", controller.getCurrentMusic().getTitle());
        assertTrue(controller.isPlaying());
        activity.findViewById(R.id.control_mode).performClick();
        assertTrue(controller.getAudioMode().isShuffle());

        // Next is pressed with a touch rather than a click, and in shuffle the next song is only
        // known not to be Beta.
        PlayTest.tap(activity.findViewById(R.id.control_next));
        activity.findViewById(R.id.control_play_pause).performClick();
        Host.settle();
        assertFalse(controller.isPlaying());
        String title = controller.getCurrentMusic().getTitle();
        assertNotEquals("Beta", title);
        // The screen's title must follow whatever song shuffle chose.
        assertEquals(title, ((TextView) activity.findViewById(R.id.music_play_name)).getText().toString());

        activity.findViewById(R.id.music_play_favourite).performClick();
        Host.settle();
        // The favourite button's effect is read back as membership in the songs of set id 1.
        assertTrue(MusicDataManager.getInstance().getMusicsOf(new com.prisario.music.entity.MusicSet(1))
                .contains(controller.getCurrentMusic()));

        activity.findViewById(R.id.music_play_tempo).performClick();
        Host.settle();
        TempoDialog tempo = PlayTest.shown(activity, TempoDialog.class);
        SeekBar speed = tempo.requireView().findViewById(R.id.tempo_speed_bar);
        // A progress of 20 is expected to give a speed of 1.5, checked to within 0.01.
        speed.setProgress(20);
        tempo.onProgressChanged(speed, 20, true); // as a user's drag reports it
        assertEquals(1.5f, controller.getSpeed(), 0.01f);

        activity.findViewById(R.id.music_play_more).performClick();
        Host.settle();
        // shown throws from Optional.get when no MusicMoreDialog fragment exists, so this line is
        // itself the check.
        PlayTest.shown(activity, MusicMoreDialog.class);
    }
}
