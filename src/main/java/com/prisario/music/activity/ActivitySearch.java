/*
 * Hosts the search screen: a search fragment in the main container, two control fragments in
 * banner slots, and a sliding-up panel managed by a PanelHelper. The floating button and the index
 * location view are handed to whichever fragment sits in the main container, or hidden when there
 * is none. The theme colour follows how far the panel has slid.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.dialog.menu.MusicBaseFragment;

import app.fragment.BottomControlFragment;
import app.fragment.MainControlFragment;
import app.fragment.SearchFragment;

import com.lb.library.translucent.DirectoryLayout;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.ColorStateUtil;

public class ActivitySearch extends BaseActivity {

    private RecyclerLocationView locationView;
    private CustomFloatingActionButton floatingButton;
    private SlidingUpPanelLayout slidingPanel;
    private PanelHelper panelController;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ActivitySearch.class));
    }


    @Override
    protected int getThemeColor(ThemeSkin themeSkin) {
        // Uses the panel's slide offset as an alpha input, or 0 before initView has created the
        // panel helper.
        return ColorStateUtil.getAlphaColor(panelController != null ? panelController.getSlideOffset() : 0);
    }

    @Override
    public void updateFloatingViews() {
        // Posting moves the fragment lookup to a later turn of the main thread, after the
        // asynchronous commit queued in initView.
        floatingButton.post(new Runnable() {
            @Override
            public void run() {
                MusicBaseFragment baseFragment = (MusicBaseFragment) getSupportFragmentManager().findFragmentById(
                        R.id.main_fragment_container);
                if (baseFragment != null) {
                    baseFragment.resetFloatingViews(floatingButton, locationView);
                } else {
                    floatingButton.attachTo(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the panel is expanded, Back does nothing here; it only acts once the panel is
        // closed.
        if (!slidingPanel.isExpanded()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        floatingButton = findViewById(R.id.main_float_button);
        floatingButton.setShown(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        panelController = new PanelHelper((DirectoryLayout) contentView, slidingPanel);
        slidingPanel.addPanelSlideListener(panelController);
        // Fragments are only added on the first creation; after recreation the fragment manager
        // brings them back on its own, and adding them again would create duplicates.
        if (savedInstanceState == null) {
            SearchFragment searchFragment = SearchFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, searchFragment, searchFragment.getClass().getSimpleName())
                    .add(R.id.main_fragment_banner, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .add(R.id.main_fragment_banner_2, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .commit();
        }
        updateFloatingViews();
    }

}
