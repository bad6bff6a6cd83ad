/*
 * Tests the full scan started from the drawer. It writes three wav files: Morning (3 s), Short
 * (0.5 s) and Night (4 s) in Live. It imports a media-store playlist Road that holds Morning, with
 * a minimum duration of 1000 ms enabled. The test checks the scan's result line, that Short leaves
 * the library and that Road holds Morning. A second scan is then interrupted by back, whose
 * confirm dialog closes the screen.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.prisario.music.entity.Music;

import androidx.fragment.app.DialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import data.MusicDataManager;
import helper.AppSettings;
import host.Host;
import media.music.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ScanMusicActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void drawerScanCountsAndJudgesTheLibrary() throws Exception {
        File music = tmp.newFolder("Music");
        // Whole seconds, as the media store keeps them: the full scan then finds these unchanged.
        Host.wav(music, "Morning.wav", 3000).setLastModified(1600000000000L);
        // At 500 ms Short falls below the 1000 ms minimum set below and is ignored.
        Host.wav(music, "Short.wav", 500).setLastModified(1600000000000L);
        Host.wav(new File(music, "Live"), "Night.wav", 4000).setLastModified(1600000000000L);
        Host.install(music);
        Activity home = Host.launch();
        home.findViewById(R.id.slidingmenu_scan).performClick();
        // The scan screen's intent is kept and the activity built only after the playlist and
        // settings are in place.
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        // A media-store playlist holding Morning, imported by the scan.
        ContentResolver resolver = home.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("name", "Road");
        values.put("date_added", 1000);
        // The returned URI's id selects the playlist's members table for the insert below.
        Uri playlist = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        values = new ContentValues();
        // The member points at Morning by the id the library gives that song.
        values.put("audio_id", MusicDataManager.getInstance().getMusicList(-1).stream()
                .filter(m -> m.getTitle().equals("Morning")).findFirst().get().getId());
        resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external",
                ContentUris.parseId(playlist)), values);
        AppSettings.getInstance().putBoolean("min_duration_enabled", true);
        AppSettings.getInstance().putInt("min_duration", 1000);

        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class, intent).setup().get();
        scan.findViewById(R.id.scan_music_start).performClick();
        Host.settle();

        // Of the 3 songs found, the 1 ignored is Short.
        assertEquals("3 songs found, 0 added, 1 updated, 1 ignored",
                ((TextView) scan.findViewById(R.id.scan_music_result)).getText().toString());
        List<String> titles = new ArrayList<>();
        for (Music m : MusicDataManager.getInstance().getMusicList(-1)) {
            titles.add(m.getTitle());
        }
        // Short is dropped, not just skipped, so two songs remain.
        assertEquals(2, titles.size());
        assertFalse(titles.contains("Short"));
        int road = MusicDataManager.getInstance().getMusicSet("Road").getId();
        assertEquals("Morning", MusicDataManager.getInstance().getMusicList(road).get(0).getTitle());

        // Back while a scan runs asks first; its confirm leaves the screen.
        scan.findViewById(R.id.scan_music_start).performClick();
        scan.onBackPressed();
        // Only the main looper is idled, enough to show the confirm dialog without letting the
        // scan finish.
        ShadowLooper.idleMainLooper();
        assertFalse(scan.isFinishing());
        DialogFragment dialog = (DialogFragment) scan.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The screen is finishing at once after OK.
        assertTrue(scan.isFinishing());
        Host.settle();
    }
}
