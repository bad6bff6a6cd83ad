/*
 * Background job that writes copied lyric text for the track held by ActivityLrcNetSearch, then
 * returns to the UI thread. The file path is generated from the track and its title. After a
 * successful write it records the path, sets RESULT_OK when returnResult is true, and finishes the
 * activity. After a failed write it shows a toast and leaves the activity open.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;

import com.prisario.music.entity.Music;

import lyric.LyricLoader;

import media.music.musicplayer.R;

import util.ToastUtil;

class LyricSaveTask implements Runnable {
    final ActivityLrcNetSearch activity;
    final String lyricText;

    LyricSaveTask(ActivityLrcNetSearch activity, String lyricText) {
        this.activity = activity;
        this.lyricText = lyricText;
    }

    @Override
    public void run() {
        Music music = this.activity.music;
        String lyricPath = LyricLoader.generatePath(music, music.getTitle());
        boolean saveLyric = LyricLoader.saveLyric(this.lyricText, lyricPath);
        activity.runOnUiThread(() -> {
            if (saveLyric) {
                LyricLoader.setLyricPath(music, lyricPath);
                if (activity.returnResult) {
                    Intent data = new Intent();
                    activity.setResult(Activity.RESULT_OK, data);
                }
                activity.finish();
            } else ToastUtil.showToast(activity, R.string.save_lyric_failed);
        });
    }
}
