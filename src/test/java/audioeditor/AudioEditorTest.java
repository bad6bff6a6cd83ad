/*
 * Exercises the audio editor end to end with Robolectric: opening a song, setting a clip by
 * typing, dragging, nudging and marking during playback, then saving. open installs the host on
 * the song's folder and builds a Music entry. It launches the editor the way a menu would and
 * returns null when no activity was started. type, drag, clickDialogButton and tapInDialog imitate
 * user input on fields, the wave view and dialogs. Saved clips are checked by file size against
 * the WAV header plus PCM bytes, and by their entry in MusicDataManager's map.
 */
package audioeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import helper.MusicDirectory;
import host.Host;
import media.music.musicplayer.R;
import ui.dialog.MusicMenuDialog;

@RunWith(RobolectricTestRunner.class)
public class AudioEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Host.reset runs before each test, so state from one test does not carry into the next.
        Host.reset();
    }

    private Activity open(File file, int millis) throws Exception {
        // The host is installed on the song's own folder, so each test's temporary Music folder is
        // its library.
        Host.install(file.getParentFile());
        // As on a device, the public Music folder (where clips go) lies under the storage root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Music music = new Music();
        music.setPath(file.getPath());
        music.setTitle("Tone");
        music.setDuration(millis);
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAudioEditor.launch(menu, music);
        // The editor is expected to start through the menu activity; no started intent means
        // launch refused the song, as for the unsupported extension below.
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
        // Focusing first and clearing focus before commitInput mirrors a user leaving the field,
        // the point at which the editor reads the typed time.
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
        // Times show as mm:ss.hh, so the 5000 ms song reads 00:05.00 for both its end and its
        // length.
        assertEquals("00:00.00", text(activity, R.id.audio_editor_start_time));
        assertEquals("00:05.00", text(activity, R.id.audio_editor_end_time));
        assertEquals("00:05.00", text(activity, R.id.audio_editor_length));

        // Tone.xyz is never created; the extension alone makes launch refuse it, and the toast
        // names the extension.
        assertNull(open(new File(tmp.getRoot(), "Music/Tone.xyz"), 5000));
        assertEquals(app.getString(R.string.format_not_support, "xyz"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipIsSavedAsANewSongAndATakenNameIsRefused() throws Exception {
        Activity activity = open(Host.wav(tmp.newFolder("Music"), "Tone.wav", 5000), 5000);
        // A file deleted before: the media store does not reuse its id, so ids there and in the
        // library's own table part ways.
        ContentValues gone = new ContentValues();
        gone.put("_data", "/gone.wav");
        // The inserted row's Uri is deleted at once, so only the media store's id counter moves.
        app.getContentResolver().delete(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, gone), null, null);
        type(activity, R.id.audio_editor_start_time, "00:01.00");
        type(activity, R.id.audio_editor_end_time, "00:03.00");
        // Length is end minus start: 3000 - 1000 = 2000 ms, shown as 00:02.00.
        assertEquals("00:02.00", text(activity, R.id.audio_editor_length));
        type(activity, R.id.audio_editor_end_time, "no time");
        // Text that is not a time is rejected and the field keeps its last valid value.
        assertEquals("00:03.00", text(activity, R.id.audio_editor_end_time));

        // A file already named Taken.wav in the save folder makes that name taken before the save
        // dialog opens.
        new File(MusicDirectory.getSavePath(), "Taken.wav").createNewFile();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        // The short-clip warning: its heading (the template's top, bold text) names the editor.
        assertEquals(app.getString(R.string.audio_editor_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageText)).getText().toString());
        // This positive click passes the warning; the next dialog holds the name field as the
        // first child of its custom panel.
        clickDialogButton(R.id.positiveButton);
        EditText name = (EditText) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.customPanel)).getChildAt(0);
        name.setText("Taken");
        clickDialogButton(R.id.positiveButton);
        // The refused name leaves the name dialog open, so the same EditText is reused for the
        // next try.
        assertEquals(app.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        name.setText("Clip");
        clickDialogButton(R.id.positiveButton);
        Host.settle();

        File clip = new File(MusicDirectory.getSavePath(), "Clip.wav");
        assertTrue(clip.exists());
        // 2 s of 8 kHz 16-bit mono after the 44-byte header, and in the library with its length.
        assertEquals(44 + 2 * 8000 * 2, clip.length());
        // The library map is keyed by the file's path.
        Music saved = (Music) data.MusicDataManager.getInstance().getMusicMap().get(clip.getPath());
        assertEquals(2000, saved.getDuration());
    }

    @Test
    public void aStereoWaveShowsBothChannelsAndATimeStillBeingTypedIsSaved() throws Exception {
        // 5 s of 8 kHz 16-bit stereo, silent on the left and loud on the right.
        ByteBuffer b = ByteBuffer.allocate(44 + 40000 * 4).order(ByteOrder.LITTLE_ENDIAN);
        // Standard PCM WAV header: format 1, 2 channels, 8000 Hz, byte rate 8000 * 4 = 32000,
        // block align 4, 16 bits, then 160000 data bytes for 40000 frames, which is 5 s.
        b.put("RIFF".getBytes()).putInt(36 + 40000 * 4).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(8000).putInt(32000)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(40000 * 4);
        for (int i = 0; i < 40000; i++) {
            // Each frame is left sample 0 followed by right sample 8000, little endian.
            b.putShort((short) 0).putShort((short) 8000);
        }
        File file = new File(tmp.newFolder("Music"), "Stereo.wav");
        Files.write(file.toPath(), b.array());
        Activity activity = open(file, 5000);
        SoundWaveView wave = activity.findViewById(R.id.audio_editor_wave);
        // The first frame's gain is 8000, the right channel's value, not 4000, the average of the
        // two channels, so the silent left channel does not hide the loud one.
        assertEquals(8000, wave.getSoundFile().getFrameGains()[0]);

        TimeEditText end = activity.findViewById(R.id.audio_editor_end_time);
        end.requestFocus();
        // The end time is typed but the field keeps focus and commitInput is never called, so the
        // save itself must pick up the pending value.
        end.setText("00:03.00");
        // With the short-clip warning off, save opens the name dialog straight away, so one
        // positive click is enough.
        helper.AppSettings.getInstance().setClipWarningEnabled(false);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        ((EditText) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.customPanel)).getChildAt(0)).setText("Clip");
        clickDialogButton(R.id.positiveButton);
        Host.settle();
        // 3 s of stereo: 44 + 3 * 8000 * 4 = 96044 bytes, proving the uncommitted 00:03.00 end was
        // used.
        assertEquals(44 + 3 * 8000 * 4, new File(MusicDirectory.getSavePath(), "Clip.wav").length());
    }

    /** Drags the wave view's finger from one fraction of its width to another. */
    private static void drag(SoundWaveView wave, float from, float to) {
        // Touches run along the vertical middle; x is the given fraction of the current width, so
        // the view must already be laid out.
        float y = wave.getHeight() / 2f;
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from * wave.getWidth(), y, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to * wave.getWidth(), y, 0));
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to * wave.getWidth(), y, 0));
        // Idling the main looper runs any work the touch posted before the test reads the time
        // fields.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void clipIsSetByDraggingNudgingAndMarkingDuringPlayback() throws Exception {
        Activity activity = open(Host.wav(tmp.newFolder("Music"), "Tone.wav", 5000), 5000);
        Host.rows(activity, R.id.toolbar); // lays the screen out
        SoundWaveView wave = activity.findViewById(R.id.audio_editor_wave);
        // Dragging from 0 to 0.2 of the width on a 5000 ms song sets the start to 0.2 * 5000 =
        // 1000 ms.
        drag(wave, 0, 0.2f);
        assertEquals("00:01.00", text(activity, R.id.audio_editor_start_time));
        activity.findViewById(R.id.audio_editor_start_plus).performClick();
        activity.findViewById(R.id.audio_editor_end_minus).performClick();
        // Each nudge moves by 10 ms: start 1000 + 10 = 1010, end 5000 - 10 = 4990, length 4990 -
        // 1010 = 3980, shown as 00:03.98.
        assertEquals("00:01.01", text(activity, R.id.audio_editor_start_time));
        assertEquals("00:04.99", text(activity, R.id.audio_editor_end_time));
        assertEquals("00:03.98", text(activity, R.id.audio_editor_length));

        // Marking needs playback; the clip plays from its start.
        activity.findViewById(R.id.audio_editor_end).performClick();
        assertEquals(app.getString(R.string.audio_editor_no_playing), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.audio_editor_play).performClick();
        assertTrue(activity.findViewById(R.id.audio_editor_play).isSelected());
        // Playback starts at the clip start of 1010 ms, so one second later the end mark lands at
        // 2010 ms, 00:02.01, and the length becomes 1000 ms.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.audio_editor_end).performClick();
        assertEquals("00:02.01", text(activity, R.id.audio_editor_end_time));
        assertEquals("00:01.00", text(activity, R.id.audio_editor_length));

        // A tap past the clip plays from there: no start can be marked after the end.
        drag(wave, 0.9f, 0.9f);
        activity.findViewById(R.id.audio_editor_start).performClick();
        assertEquals(app.getString(R.string.audio_editor_start_error), ShadowToast.getTextOfLatestToast());
        // 0.1 of the width is 500 ms, before the 1010 ms start, so marking an end there is refused
        // too.
        drag(wave, 0.1f, 0.1f);
        activity.findViewById(R.id.audio_editor_end).performClick();
        assertEquals(app.getString(R.string.audio_editor_end_error), ShadowToast.getTextOfLatestToast());
        // Both refusals leave the start and end as they were.
        assertEquals("00:01.01", text(activity, R.id.audio_editor_start_time));
        assertEquals("00:02.01", text(activity, R.id.audio_editor_end_time));
    }

    /** Lays the latest dialog out and taps the clickable view holding the text. */
    private static void tapInDialog(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Width is exact, but height is AT_MOST so the dialog takes its natural height within the
        // screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        View view = Host.viewWithText(root, text);
        // The text usually sits in a child label; walking up the parents reaches the row that owns
        // the click listener.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void anEmptyNameIsRefusedAndTheSavedClipCanBeSetAsTheRingtone() throws Exception {
        Activity activity = open(Host.wav(tmp.newFolder("Music"), "Tone.wav", 5000), 5000);
        // A file deleted before: the media store does not reuse its id, so ids there and in the
        // library's own table part ways.
        ContentValues gone = new ContentValues();
        gone.put("_data", "/gone.wav");
        app.getContentResolver().delete(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, gone), null, null);
        type(activity, R.id.audio_editor_start_time, "00:01.00");
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        // Save goes through the dialog that precedes the name prompt before the name field is
        // reached.
        clickDialogButton(R.id.positiveButton);
        EditText name = (EditText) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(R.id.customPanel)).getChildAt(0);
        name.setText("");
        clickDialogButton(R.id.positiveButton);
        // An empty name is refused with input_error, and the dialog stays open for another try.
        assertEquals(app.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        name.setText("Ring");
        clickDialogButton(R.id.positiveButton);
        Host.settle();
        // The saved clip is looked up in the library map by its path in the save folder.
        Music clip = (Music) data.MusicDataManager.getInstance().getMusicMap()
                .get(MusicDirectory.getSavePath() + "Ring.wav");

        BaseActivity home = (BaseActivity) Host.launch();
        // The song menu is opened from a launched home screen for the saved clip.
        MusicMenuDialog.newInstance(clip, new MusicSet(-1)).show(home.getSupportFragmentManager(), null);
        Host.settle();
        tapInDialog(app.getString(R.string.dlg_ringtone_2));
        Host.settle();
        // The ringtone row opens a confirmation whose OK button sets the clip.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        Host.settle();
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone Uri must resolve to the media store row whose _data is the clip's
        // path, even though that store's ids were pushed apart from the library's by the deleted
        // row.
        try (Cursor c = app.getContentResolver().query(ringtone, new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(clip.getPath(), c.getString(0));
        }
    }
}
