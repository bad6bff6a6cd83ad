/*
 * Hosts one content fragment, chosen by an integer id from the launch intent, together with two
 * control fragments under a sliding-up panel. start puts the id into the intent, initData reads
 * it, and initView wires the floating button, location view and panel, then picks the fragment. A
 * launcher for choosing a music set is registered; a chosen set opens ActivityAlbumMusic.
 * updateFloatingViews hands the button and location view to whichever content fragment is current.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import app.dialog.menu.MusicBaseFragment;

import util.ColorStateUtil;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import contract.SelectMusicSetContract;

import app.fragment.BottomControlFragment;
import app.fragment.FolderFragment;
import app.fragment.LibraryFragment;
import app.fragment.MainControlFragment;
import app.fragment.MusicSetListFragment;
import app.fragment.PlaylistFragment;

import media.music.musicplayer.R;

import theme.ThemeSkin;

import util.StatusBarUtil;

import com.lb.library.translucent.DirectoryLayout;

public class ActivityAlbum extends BaseActivity {
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;
    private PanelHelper panelListener;
    private SlidingUpPanelLayout slidingPanel;
    private ActivityResultLauncher musicSetLauncher;
    private int musicSetId;

    public static void start(Context context, int id) {
        Intent intent = new Intent(context, ActivityAlbum.class);
        intent.putExtra("KEY_MUSIC_SET", id);
        context.startActivity(intent);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // A missing extra falls back to -5, which initView sends to the MusicSetListFragment
            // branch just like an explicit -5. With no intent at all the id stays 0, and that
            // falls through to PlaylistFragment.
            musicSetId = getIntent().getIntExtra("KEY_MUSIC_SET", -5);
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public ActivityResultLauncher getActivityLauncher(int reqCode) {
        // Request code 100 returns the music-set launcher, and every other code is answered by the
        // base class.
        if (reqCode == 100) {
            return musicSetLauncher;
        }
        return super.getActivityLauncher(reqCode);
    }

    @Override
    protected int getThemeColor(ThemeSkin skin) {
        // The colour follows the panel slide offset. Before initView creates panelListener, an
        // offset of 0 is used.
        return ColorStateUtil.getColorForOffset(panelListener != null ? panelListener.getSlideOffset() : 0f);
    }

    @Override
    public void updateFloatingViews() {
        // Every fragment that initView places in this container is declared as MusicBaseFragment,
        // so the cast matches them.
        MusicBaseFragment fragment = (MusicBaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (fragment != null) {
            fragment.resetFloatingViews(floatingButton, locationView);
        } else {
            // With no content fragment, the button is unbound and the location view is kept from
            // showing.
            floatingButton.bindRecyclerView(null, null);
            locationView.setAllowShown(false);
        }
    }

    public void onBackPressed() {
        // When the panel consumes the back press, the activity stays open.
        if (slidingPanel.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.adjustStatusBarSpace(findViewById(R.id.status_bar_space));
        musicSetLauncher = registerForActivityResult(new SelectMusicSetContract(), musicSet -> {
            // A null result starts nothing. Otherwise the chosen set opens with the banner flag
            // set to false.
            if (musicSet != null) {
                ActivityAlbumMusic.startWithBannerAd(this, musicSet, false);
            }
        });
        floatingButton = findViewById(R.id.main_float_button);
        // Starts hidden without animation, until a fragment binds it through updateFloatingViews.
        floatingButton.hide(false);
        locationView = rootView.findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        locationView.setCollapsedAppBar(true);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        panelListener = new PanelHelper((DirectoryLayout) rootView, slidingPanel);
        slidingPanel.addPanelSlideListener(panelListener);
        // On recreation the fragment manager restores the earlier fragments, so they are only
        // added on first creation.
        if (savedInstanceState == null) {
            MusicBaseFragment fragmentContent;
            // Traced by id: -1 gives LibraryFragment, -5, -4 and -8 give MusicSetListFragment for
            // that id, -6 gives FolderFragment, and any other value, 0 included, gives
            // PlaylistFragment.
            if (musicSetId == -1) {
                fragmentContent = LibraryFragment.newInstance();
            } else if (musicSetId == -5 || musicSetId == -4 || musicSetId == -8) {
                fragmentContent = MusicSetListFragment.newInstance(musicSetId);
            } else if (musicSetId == -6) {
                fragmentContent = FolderFragment.newInstance();
            } else {
                fragmentContent = PlaylistFragment.newInstance();
            }
            // Each fragment is tagged with its simple class name, and all three replacements go in
            // one commit.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragmentContent, fragmentContent.getClass().getSimpleName())
                    .replace(R.id.main_fragment_banner, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName()).commit();
        }
        ((BannerAdsContainer) findViewById(R.id.main_adv_banner_layout))
                .setAdEnable(musicSetId == -1 || musicSetId == -6);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album;
    }
}
