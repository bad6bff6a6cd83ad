package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.base.BaseActivity;

import app.fragment.PlayContentFragment;
import media.music.musicplayer.R;

/** The play screen: hosts PlayContentFragment's pages (visualizer, info, lyrics) and controls. */
public class MusicPlayActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, new PlayContentFragment(), PlayContentFragment.class.getSimpleName())
                    .commit();
        }
    }

    /** A tap on the lyrics goes back to the song's info page. */
    public void onLyricClick() {
        ViewPager pager = findViewById(R.id.music_play_pager);
        pager.setCurrentItem(1, true);
    }

    /** The visualizer page has no renderer here: entering it starts nothing. */
    public void onVisualizerPageSelected() {
    }
}
