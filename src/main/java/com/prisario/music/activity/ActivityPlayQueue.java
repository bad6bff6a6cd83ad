/*
 * Shows the play queue in one fragment and queue controls in a second, and records which activity
 * opened the screen. When the caller was MusicPlayActivity, the background becomes a fixed
 * drawable and the skin view shows the album art of the current music, refreshed on each music
 * change.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.SkinImageView;

import artwork.AlbumArtLoader;

import app.fragment.QueueControlFragment;
import app.fragment.QueueFragment;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DimenUtil;

import util.ColorStateUtil;

import player.control.AudioController;

public class ActivityPlayQueue extends BaseActivity {

    private SkinImageView musicSkinView;
    private boolean fromMusicPlayer;

    public static void startPlayQueue(BaseActivity baseActivity) {
        Intent intent = new Intent(baseActivity, ActivityPlayQueue.class);
        // The caller's class name decides the player styling in initView and is passed on to
        // QueueControlFragment.
        intent.putExtra("from_class", baseActivity.getClass().getName());
        DimenUtil.startActivity(baseActivity, intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_queue;
    }

    @Override
    protected int getThemeColor(ThemeSkin themeSkin) {
        return ColorStateUtil.resolveThemeColor(this, themeSkin);
    }

    @Override
    protected View getContentView() {
        return findViewById(R.id.main_content_view);
    }

    @Override
    public boolean applyTheme(ThemeSkin themeSkin, Object tag, View view) {
        // Replaces the background only when opened from the music player; every other case uses
        // the base theme.
        if ("activityBackgroundColor".equals(tag) && fromMusicPlayer) {
            view.setBackgroundResource(R.drawable.th_music_large);
            return true;
        }
        return super.applyTheme(themeSkin, tag,  view);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        musicSkinView = findViewById(R.id.music_play_skin);

        Intent intent = getIntent();
        String className = intent.getStringExtra("from_class");
        // Set before onMusicChanged is called below, which reads it to decide whether to load
        // album art.
        fromMusicPlayer = MusicPlayActivity.class.getName().equals(className);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, QueueFragment.newInstance(), QueueFragment.class.getName())
                .replace(R.id.main_fragment_banner, QueueControlFragment.newInstance(className), QueueControlFragment.class.getName())
                .commit();
        // Loads the art for the music already playing, since no change event may arrive while the
        // screen is open.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public void onMusicChanged(Music music) {
        // Other callers never load artwork into musicSkinView.
        if (fromMusicPlayer) {
            AlbumArtLoader.load(musicSkinView, music);
        }
    }
}
