/*
 * Plays a generated WAV file through AudioController, opens the play screen and from it the sound
 * effect list or the equalizer screen, then checks the audio effects applied to the playing
 * session. play() must run first in each test: it resets the host, writes and installs the song,
 * starts MainActivity and plays the first song before the play screen is built. The effect choice
 * is checked against EqualizerManager and against the Virtualizer and Equalizer objects returned
 * by EqualizerJobsTest.effect, including after a fresh Host.reset. The equalizer test relies on
 * the equalizer starting off, so that a touch on the bands shows the enable tip.
 */
package equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;

/** The sound effect list and the equalizer's enable tip. */
@RunWith(RobolectricTestRunner.class)
public class EffectJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the app, plays a song and returns the play screen. */
    private Activity play() throws Exception {
        Host.reset();
        Host.wav(tmp.getRoot(), "Song.wav", 60000);
        Host.install(tmp.getRoot());
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        List<Music> songs = MusicDataManager.getInstance().queryMusicList(-1);
        // Queues every stored song and starts the first; the play screen built next shows that
        // song.
        AudioController.getInstance().setMusicAndPlay(songs, songs.get(0), 2);
        Host.settle();
        Activity play = Robolectric.buildActivity(MusicPlayActivity.class, new Intent()).setup().get();
        Host.settle();
        return play;
    }

    private static String text(View row, int id) {
        // An id of 0 reads the view itself, as for the header row or a popup's content, instead of
        // a child found by id.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    @Test
    public void anEffectIsAppliedToTheSessionSwitchedOffAndKeptForTheNextStart() throws Exception {
        Activity play = play();
        play.findViewById(R.id.music_play_sound_effect).performClick();
        Intent intent = Shadows.shadowOf(play).getNextStartedActivity();
        ActivityEffectGroup group = Robolectric.buildActivity(ActivityEffectGroup.class, intent).setup().get();
        Host.settle();
        List<View> rows = Host.rows(group, R.id.effect_group_recycle_view);
        // Row 0 is the header naming the effect in use, showing "No effect" before any is chosen;
        // row 2 is the 3D rotate effect.
        assertEquals("No effect", text(rows.get(0), 0));
        assertEquals("3D rotate", text(rows.get(2), R.id.group_effect_item_name));
        rows.get(2).findViewById(R.id.group_effect_item_use).performClick();
        Host.settle();
        Virtualizer virtualizer = EqualizerJobsTest.effect("virtualizer");
        assertTrue(virtualizer.getEnabled());
        assertEquals("In use", text(rows.get(2), R.id.group_effect_item_use));
        // Once an effect is used, the header shows its name and its row's button reads "In use".
        assertEquals("3D rotate", text(rows.get(0), 0));
        // A tap on the header switches the effect off; a tap on the one in use does too.
        rows.get(0).performClick();
        Host.settle();
        assertFalse(virtualizer.getEnabled());
        assertEquals("No effect", text(rows.get(0), 0));
        assertEquals("Use", text(rows.get(2), R.id.group_effect_item_use));
        rows.get(3).findViewById(R.id.group_effect_item_use).performClick();
        Host.settle();
        // The second tap hits the effect now in use, which switches it off, leaving the current
        // type at -1.
        rows.get(3).findViewById(R.id.group_effect_item_use).performClick();
        assertEquals(-1, EqualizerManager.getInstance().getCurrentEffect().getType());
        // The effect is chosen again just before the reset, so the stored choice, type 1, is what
        // the next start applies.
        rows.get(2).findViewById(R.id.group_effect_item_use).performClick();
        // A new start applies the stored effect.
        Host.reset();
        assertEquals(1, EqualizerManager.getInstance().getCurrentEffect().getType());
        assertTrue(((Virtualizer) EqualizerJobsTest.effect("virtualizer")).getEnabled());
    }

    @Test
    public void aTouchOnTheBandsWhileOffShowsTheEnableTipAndItsBoxSwitchesTheEqualizer() throws Exception {
        Activity play = play();
        play.findViewById(R.id.control_equalizer).performClick();
        Intent intent = Shadows.shadowOf(play).getNextStartedActivity();
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class, intent).setup().get();
        Host.settle();
        int[] at = new int[2];
        // Location on screen gives the list's top-left corner; the touch lands 5 pixels inside it.
        activity.findViewById(R.id.equalizer_recycler).getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        // A down and an up at the same point and time make a tap sent through the activity, which
        // shows the enable tip while the equalizer is off.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        PopupWindow tip = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(activity.getString(R.string.le_enable_equalizer_tip), text(tip.getContentView(), 0));
        View box = activity.findViewById(R.id.equalizer_box);
        box.performClick();
        // The box switches both EqualizerManager's state and the session's Equalizer, and a second
        // click turns the Equalizer off again.
        assertTrue(EqualizerManager.getInstance().isEnabled());
        assertTrue(((Equalizer) EqualizerJobsTest.effect("equalizer")).getEnabled());
        box.performClick();
        assertFalse(((Equalizer) EqualizerJobsTest.effect("equalizer")).getEnabled());
    }
}
