/*
 * Drives the equalizer screen from a real start in Robolectric: openEqualizer builds a one-song
 * library, starts playback through AudioController, opens the play screen and follows the intent
 * its equalizer control starts into ActivityEqualizer. The tests act only through views, dialogs
 * and touch events, then check the outcome on the EqualizerManager singleton, reading its private
 * effect fields by reflection through effect. Host.reset clears that singleton between steps, so
 * anything the manager reports afterwards has to come from what it stored. editText finds the
 * preset-name field by walking the save dialog's view tree rather than by id.
 */
package equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import data.MusicDataManager;
import host.Host;
import media.music.musicplayer.R;
import player.control.AudioController;

/** The equalizer jobs, from the start through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class EqualizerJobsTest {
    /**
     * Each test gets its own Music folder, deleted afterwards, so scanned files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the app, plays a song and opens the equalizer from the play screen. */
    ActivityEqualizer openEqualizer() throws Exception {
        Host.reset();
        File folder = tmp.newFolder("Music");
        // Host.wav writes 8 samples per millisecond, so 60000 ms gives 480000 16-bit samples,
        // 960000 bytes of audio after the 44-byte header.
        Host.wav(folder, "Song.wav", 60000);
        Host.install(folder);
        // MainActivity is set up and settled first so the app's start-up work is done before the
        // library is queried on the next lines.
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        List<Music> songs = MusicDataManager.getInstance().queryMusicList(-1);
        // Playback must be running before the equalizer opens; the first test later requires the
        // manager's session id to be non-zero.
        AudioController.getInstance().setMusicAndPlay(songs, songs.get(0), 2);
        Host.settle();
        Activity play = Robolectric.buildActivity(MusicPlayActivity.class, new Intent()).setup().get();
        Host.settle();
        // The equalizer is reached the way a user reaches it: the control is clicked and the
        // intent it asks to start is captured and used to build ActivityEqualizer.
        play.findViewById(R.id.control_equalizer).performClick();
        Intent intent = Shadows.shadowOf(play).getNextStartedActivity();
        ActivityEqualizer equalizer = Robolectric.buildActivity(ActivityEqualizer.class, intent).setup().get();
        Host.settle();
        return equalizer;
    }

    /** The manager's effect on the player's session. */
    static <T extends AudioEffect> T effect(String name) throws Exception {
        // getDeclaredField needs the exact private field name, so callers pass "equalizer" or
        // "bassBoost"; a wrong name throws NoSuchFieldException instead of returning null.
        Field field = EqualizerManager.class.getDeclaredField(name);
        field.setAccessible(true);
        // T comes from the caller's assignment, which is why the class suppresses unchecked
        // warnings; a wrong T fails with ClassCastException only where the result is used.
        T effect = (T) field.get(EqualizerManager.getInstance());
        return effect;
    }

    /**
     * Depth-first: returns the view itself if it is an EditText, else the first EditText among its
     * children in order, else null; for a non-group view the loop condition fails at once.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void presetBandAndKnobReachTheSessionAndSurviveARestart() throws Exception {
        ActivityEqualizer activity = openEqualizer();
        // The box is clicked before the preset text; the preset list that opens is then taken as
        // the latest dialog shown.
        activity.findViewById(R.id.equalizer_box).performClick();
        activity.findViewById(R.id.equalizer_text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 9, 9);
        Host.settle();
        // Row 9, passed as both position and id, is the one that makes the label read Rock; the
        // asserts after it require a non-zero session and an enabled equalizer effect.
        assertEquals("Rock", ((TextView) activity.findViewById(R.id.equalizer_text)).getText().toString());
        assertTrue(EqualizerManager.getInstance().getSessionId() != 0);
        assertTrue(((Equalizer) effect("equalizer")).getEnabled());
        // A band moved by hand makes the levels the custom preset, which is saved under a name.
        RecyclerView bands = activity.findViewById(R.id.equalizer_recycler);
        // Only the first band row is used, and its bar is moved to its maximum.
        SeekBar band = bands.getChildAt(0).findViewById(R.id.equalizer_item_seek);
        band.setProgress(band.getMax());
        // setProgress reports the change with fromUser false, so the registered listener is called
        // again with true, as a drag would report it.
        Shadows.shadowOf(band).getOnSeekBarChangeListener().onProgressChanged(band, band.getMax(), true);
        activity.findViewById(R.id.equalizer_save).performClick();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first OK press comes with the name still empty, and the dialog must stay open; only
        // the second press, after Mine is typed, saves.
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(save.isShowing());
        editText(save.getWindow().getDecorView()).setText("Mine");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("Mine", ((TextView) activity.findViewById(R.id.equalizer_text)).getText().toString());
        // The bass knob, whole on its page, turned by touch.
        activity.findViewById(R.id.equalizer_bass_box).performClick();
        View knob = activity.findViewById(R.id.equalizer_bass_rotate);
        View page = activity.findViewById(R.id.equalizer_content_view);
        // The effect layout's bottom must not pass the page's height, so the whole knob section
        // fits on its page.
        assertTrue(activity.findViewById(R.id.equalizer_effect_layout).getBottom() <= page.getHeight());
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same instant, at the knob's right edge and half its height, make
        // one tap; the strength it leaves must be above zero.
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, knob.getWidth(), knob.getHeight() / 2f, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, knob.getWidth(), knob.getHeight() / 2f, 0));
        Host.settle();
        // Kept to compare exactly with the value the manager reads back after the reset.
        float bass = EqualizerManager.getInstance().getBassStrength();
        assertTrue(bass > 0);
        assertTrue(((BassBoost) effect("bassBoost")).getEnabled());
        // A new start applies what was stored.
        Host.reset();
        assertTrue(((Equalizer) effect("equalizer")).getEnabled());
        assertEquals("Mine", EqualizerManager.getInstance().getEqualizer().getDisplayName(activity));
        assertEquals(EqualizerFormat.MAX_LEVEL, EqualizerManager.getInstance().getEqualizer().getBands().getBandLevel(0));
        assertEquals(bass, EqualizerManager.getInstance().getBassStrength(), 0);
    }

    @Test
    public void bassAndVirtualKnobsTurnedTogetherBothKeepTheirStrength() throws Exception {
        ActivityEqualizer activity = openEqualizer();
        activity.findViewById(R.id.equalizer_bass_box).performClick();
        activity.findViewById(R.id.equalizer_virtual_box).performClick();
        // Both knobs turned within the 150 ms that a knob's change waits.
        for (int id : new int[]{R.id.equalizer_bass_rotate, R.id.equalizer_virtual_rotate}) {
            View knob = activity.findViewById(id);
            long now = SystemClock.uptimeMillis();
            knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, knob.getWidth(), knob.getHeight() / 2f, 0));
            knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, knob.getWidth(), knob.getHeight() / 2f, 0));
        }
        // One settle after both taps lets both waiting changes run; both strengths above zero show
        // that neither change overwrote the other.
        Host.settle();
        assertTrue(EqualizerManager.getInstance().getBassStrength() > 0);
        assertTrue(EqualizerManager.getInstance().getVirtualStrength() > 0);
    }

    @Test
    public void aSavedPresetInUseIsCheckedAndDeletedAfterARestart() throws Exception {
        ActivityEqualizer activity = openEqualizer();
        // The preset is written through the settings directly rather than the UI, with band 0 at
        // MAX_LEVEL so the deletion below can be checked against it.
        EqualizerManager.getInstance().getSettings().setBandLevel(0, EqualizerFormat.MAX_LEVEL);
        EqualizerManager.getInstance().getSettings().saveUserPreset("Mine");
        Host.reset();
        // A fresh activity from the old intent after the reset, so the checked row in the preset
        // list comes from storage.
        activity = Robolectric.buildActivity(ActivityEqualizer.class, activity.getIntent()).setup().get();
        Host.settle();
        // The list checks the saved preset in use, after the ten built-in ones.
        activity.findViewById(R.id.equalizer_text).performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(10, list.getListView().getCheckedItemPosition());
        list.dismiss();
        // Deleting it leaves its levels as the custom preset.
        activity.findViewById(R.id.equalizer_edit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Row 0 of the edit list, then OK, deletes Mine; the label falls back to Custom while band
        // 0 keeps MAX_LEVEL.
        Host.settle();
        assertEquals("Custom", ((TextView) activity.findViewById(R.id.equalizer_text)).getText().toString());
        assertEquals(EqualizerFormat.MAX_LEVEL, EqualizerManager.getInstance().getEqualizer().getBands().getBandLevel(0));
    }
}
