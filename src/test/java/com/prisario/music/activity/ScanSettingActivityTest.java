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
import java.util.Collections;

import helper.AppSettings;
import host.Host;
import media.music.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class ScanSettingActivityTest {

    @Test
    public void chosenFolderIsLeftOutOfTheScan() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File music = new File(storage, "Music");
        Host.wav(music, "Morning.wav", 3000);
        Host.wav(music, "Evening.wav", 3000);
        Host.wav(new File(storage, "Other"), "Night.wav", 3000);
        Host.wav(new File(storage, "Other"), "Short.wav", 500);
        AppSettings.getInstance().putBoolean("min_duration_enabled", true);
        AppSettings.getInstance().putInt("min_duration", 1000);
        for (File f : new File(storage, "Other").listFiles()) {
            f.setLastModified(1600000000000L); // whole seconds: the full scan finds them unchanged
        }
        Host.install(storage);
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        scan.findViewById(R.id.scan_music_start).performClick(); // a first scan stores every song
        Host.settle();
        scan.findViewById(R.id.scan_music_folders).performClick();
        ShadowActivity.IntentForResult forResult = Shadows.shadowOf(scan).getNextStartedActivityForResult();

        ScanSettingActivity setting = Robolectric.buildActivity(ScanSettingActivity.class, forResult.intent).setup().get();
        Host.settle();
        Host.rows(setting, R.id.recyclerview).get(0).performClick(); // the storage volume
        Host.settle();
        View musicRow = Host.rows(setting, R.id.recyclerview).get(0);
        assertEquals("Music", ((TextView) musicRow.findViewById(R.id.scan_setting_item_title)).getText().toString());
        musicRow.findViewById(R.id.scan_setting_item_checkbox).performClick();
        setting.findViewById(R.id.scan_setting_path_start).performClick();
        ShadowActivity shadow = Shadows.shadowOf(setting);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(Collections.singletonList(music.getAbsolutePath()), result.getStringArrayListExtra("selectPaths"));

        Shadows.shadowOf(scan).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        scan.findViewById(R.id.scan_music_start).performClick();
        Host.settle();
        assertEquals("2 songs found, 0 added, 1 updated, 1 ignored",
                ((TextView) scan.findViewById(R.id.scan_music_result)).getText().toString());
    }
}
