/*
 * Tests that a scan limited to a chosen folder looks only there. A first full scan stores Morning
 * in Music and Night in Other. The app's media-store watch is then stopped, and two new songs are
 * put into the media store directly. The folder choice is made on ScanSettingActivity, started for
 * a result, and its result is handed back to ScanMusicActivity. The next scan finds only the Music
 * folder's songs and adds MusicNew, while Night stays and OtherNew is not taken in.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.prisario.music.entity.Music;

import app.sync.MusicSyncManager;
import data.MusicDataManager;
import host.Host;
import host.media.MediaScanner;
import media.music.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ScanSettingActivityTest {

    @Test
    public void chosenFolderAloneIsScanned() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File music = new File(storage, "Music");
        // Whole seconds, as the media store keeps them: the full scan then finds these unchanged.
        Host.wav(music, "Morning.wav", 3000).setLastModified(1600000000000L);
        // Night sits outside Music, so it tells a full scan from a limited one.
        Host.wav(new File(storage, "Other"), "Night.wav", 3000).setLastModified(1600000000000L);
        Host.install(storage);
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        scan.findViewById(R.id.scan_music_start).performClick(); // a first scan stores every song
        Host.settle();
        // Songs the device's scanner found since, one in Music and one in Other; the app's own
        // watch of the media store, which would sync them all, is stopped and its pending sync run.
        MusicSyncManager.getInstance().stopObserving(scan);
        Host.settle();
        for (File folder : new File[]{new File(music, "New"), new File(storage, "Other/New")}) {
            // Each file is named after its parent's parent: Music/New gets MusicNew.wav and
            // Other/New gets OtherNew.wav.
            Host.wav(folder, folder.getParentFile().getName() + "New.wav", 3000).setLastModified(1600000000000L);
            // Registers the new file with the media store through the content resolver.
            MediaScanner.scan(scan.getContentResolver(), folder);
        }
        scan.findViewById(R.id.scan_music_folders).performClick();
        // The request intent is kept so the result can be handed back to the scan screen below.
        ShadowActivity.IntentForResult forResult = Shadows.shadowOf(scan).getNextStartedActivityForResult();

        ScanSettingActivity setting = Robolectric.buildActivity(ScanSettingActivity.class, forResult.intent).setup().get();
        Host.settle();
        Host.rows(setting, R.id.recyclerview).get(0).performClick(); // the storage volume
        Host.settle();
        // Inside the volume, Music is the first row.
        View musicRow = Host.rows(setting, R.id.recyclerview).get(0);
        assertEquals("Music", ((TextView) musicRow.findViewById(R.id.scan_setting_item_title)).getText().toString());
        // Only Music's box is checked, so Other is left out.
        musicRow.findViewById(R.id.scan_setting_item_checkbox).performClick();
        setting.findViewById(R.id.scan_setting_path_start).performClick();
        ShadowActivity shadow = Shadows.shadowOf(setting);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The result carries the chosen folder paths under selectPaths: here Music's absolute path
        // alone.
        assertEquals(Collections.singletonList(music.getAbsolutePath()), result.getStringArrayListExtra("selectPaths"));

        // Hands the result back to the scan screen as the returning setting screen would.
        Shadows.shadowOf(scan).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        scan.findViewById(R.id.scan_music_start).performClick();
        Host.settle();
        // Found: Morning and MusicNew under Music; MusicNew is the one added, Morning is
        // unchanged.
        assertEquals("2 songs found, 1 added, 0 updated, 0 ignored",
                ((TextView) scan.findViewById(R.id.scan_music_result)).getText().toString());
        List<String> titles = new ArrayList<>();
        for (Music m : MusicDataManager.getInstance().getMusicList(-1)) {
            titles.add(m.getTitle());
        }
        // Night stays from the first scan; OtherNew, outside Music, is absent.
        assertEquals("[Morning, MusicNew, Night]", titles.toString());
    }
}
