/*
 * Shows a single MusicSet, passed as a Parcelable extra, in a MusicSetFragment. It reuses the same
 * sliding panel, floating button, location view and two control fragments as ActivityAlbum.
 * initView builds the fragments on first creation, decides whether the banner is hidden, and
 * finally calls updateFloatingViews so the button and location view are handed to the content
 * fragment.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.dialog.menu.MusicBaseFragment;

import util.ColorStateUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.PanelHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import app.fragment.MainControlFragment;
import app.fragment.BottomControlFragment;
import app.fragment.MusicSetFragment;

import helper.LayoutHelper;

import media.music.musicplayer.R;

import theme.ThemeSkin;

import com.lb.library.translucent.DirectoryLayout;

public class ActivityAlbumMusic extends BaseActivity {
    private CustomFloatingActionButton floatingButton;
    private PanelHelper panelListener;
    private RecyclerLocationView locationView;
    private SlidingUpPanelLayout slidingPanel;

    public static void start(Context context, MusicSet musicSet) {
        // Always passes false, so a screen opened through start has its banner hidden.
        startWithBannerAd(context, musicSet, false);
    }

    public static void startWithBannerAd(Context context, MusicSet musicSet, boolean showBanner) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        intent.putExtra("KEY_SHOW_BANNER_AD", showBanner);
        context.startActivity(intent);
    }

    @Override
    protected int getThemeColor(ThemeSkin skin) {
        return ColorStateUtil.getColorForOffset(panelListener != null ? panelListener.getSlideOffset() : 0f);
    }

    @Override
    public void updateFloatingViews() {
        // The lookup is posted rather than run now. A fragment transaction is not executed
        // synchronously at commit, so when this is called at the end of initView an immediate
        // lookup could find the container still empty.
        floatingButton.post(() -> {
            MusicBaseFragment fragment = (MusicBaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (fragment != null) {
                fragment.resetFloatingViews(floatingButton, locationView);
            } else {
                floatingButton.bindRecyclerView(null, null);
                locationView.setAllowShown(false);
            }
        });
    }

    public void onBackPressed() {
        if (slidingPanel.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        LayoutHelper.apply(rootView, R.id.main_fragment_container);
        floatingButton = findViewById(R.id.main_float_button);
        floatingButton.hide(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        panelListener = new PanelHelper((DirectoryLayout) rootView, slidingPanel);
        slidingPanel.addPanelSlideListener(panelListener);
        if (savedInstanceState == null) {
            // With no set in the intent no fragments are added, and the posted updateFloatingViews
            // then unbinds the button.
            MusicSet musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
            if (musicSet != null) {
                MusicSetFragment fragment;
                // Ids -5, -4 and -8 pass false as the second argument, and every other id passes
                // true.
                if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
                    fragment = MusicSetFragment.newInstance(musicSet, false);
                } else {
                    fragment = MusicSetFragment.newInstance(musicSet, true);
                }
                // commitAllowingStateLoss lets the commit go through even after state has been
                // saved, but then the transaction is not part of that saved state.
                getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName())
                        .replace(R.id.main_fragment_banner, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                        .replace(R.id.main_fragment_banner_2, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName()).commitAllowingStateLoss();
            }
        }
        // The default here is true, so only an explicit false hides the banner. GONE removes its
        // space from the layout, and the null check covers layouts that have no such view.
        if (!getIntent().getBooleanExtra("KEY_SHOW_BANNER_AD", true)) {
            View bannerLayout = findViewById(R.id.main_adv_banner_layout);
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.GONE);
            }
        }
        // Called last, once the button and location view are found and hidden, so the posted
        // binding sees initialised fields.
        updateFloatingViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }
}
