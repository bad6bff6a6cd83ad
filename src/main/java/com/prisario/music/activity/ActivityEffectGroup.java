/*
 * Audio-effect screen that shows the effect group list on a dark toolbar whose background fades in
 * as the list scrolls. initView builds the list from EffectGroupHelper's items in an
 * EffectAdapter. It then seeds the helper with the current equalizer effect and registers with
 * EffectManager. Each EffectEvent updates the helper and refreshes the adapter, while
 * reloadEffects asks the helper to reload. The listener registered in initView is removed in
 * onDestroy.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import effect.EffectEvent;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetLinearLayoutManager;

import theme.ThemeSkin;

import app.ui.common.EffectGroupHelper;

import media.music.musicplayer.R;

import ui.adapter.EffectAdapter;

import util.DensityUtils;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.StateListUtils;
import util.ViewUtils;

import player.control.EffectManager;

import equalizer.EqualizerManager;

public class ActivityEffectGroup extends BaseActivity implements EffectManager.EffectListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private EffectAdapter effectAdapter;
    private EffectGroupHelper effectHelper;
    /**
     * Removed and re-added by setupLayoutManager and onConfigurationChanged when non-null.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    private RecyclerView.LayoutManager layoutManager;
    private View toolbarParent;

    // fades in the toolbar background over the first third of its height of scrolling
    private void updateToolbarAlpha() {
        float alpha = 0;
        // Example: a 300px toolbar gives maxOffset 100, so a 50px scroll gives alpha 0.5, which
        // becomes alpha 127 on the dark gray. A zero height, as before layout, leaves the
        // background transparent.
        int maxOffset = toolbarParent.getHeight() / 3;
        if (maxOffset > 0) {
            // The offset comes from the layout manager; anything at or below zero keeps the
            // toolbar fully transparent.
            int offset = layoutManager.computeVerticalScrollOffset(null);
            if (offset > 0) {
                alpha = offset > maxOffset ? 1f : (float) offset / maxOffset;
            }
        }
        toolbarParent.setBackgroundColor(ColorUtils.setAlphaComponent(0xff1f1f1f, (int) (255 * alpha)));
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityEffectGroup.class);
        context.startActivity(intent);
    }

    @Override
    public void reloadEffects() {
        effectHelper.reload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbarParent = rootView.findViewById(R.id.toolbar_parent);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = rootView.findViewById(R.id.effect_group_recycle_view);
        setupLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Recomputed on every scroll callback, so the fade follows the list both up and
                // down.
                updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        effectHelper = new EffectGroupHelper(this, recyclerView);
        effectAdapter = new EffectAdapter(getLayoutInflater(), effectHelper.getItems());
        recyclerView.setAdapter(effectAdapter);

        // Pushes the current equalizer effect through the normal event path so the list starts in
        // the right state.
        onEventReceived(new EffectEvent(EqualizerManager.getInstance().getEffect()));
        // Registered only after the adapter exists, so callbacks have something to update;
        // onDestroy unregisters it.
        EffectManager.getInstance().registerListener(this);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        if ("groupBoost".equals(tag)) {
            // Pill outline with a 50dp radius and 1.5dp stroke: translucent white when unselected,
            // the accent color when selected, over the same faint white fill.
            int radius = DensityUtils.dp2px(this, 50);
            int stroke = DensityUtils.dp2px(this, 1.5f);
            Drawable unSelected = DrawableUtils.createStrokeDrawable(radius, stroke, 0xb3ffffff, 0x1affffff);
            Drawable selected = DrawableUtils.createStrokeDrawable(radius, stroke, skin.getAccentColor(), 0x1affffff);
            ViewUtils.setBackground(view, StateListUtils.createSelectedDrawable(unSelected, selected, null));
            ((TextView) view).setTextColor(StateListUtils.createSelectedColorList(0xb3ffffff, skin.getAccentColor()));
            return true;
        } else if ("groupEffectText".equals(tag)) {
            ((TextView) view).setTextColor(StateListUtils.createSelectedColorList(0xb3ffffff, skin.getAccentColor()));
            return true;
        } else if ("groupSeek".equals(tag)) {
            ((SeekBar) view).setThumbColor(skin.getAccentColor());
            ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(0x80ffffff, skin.getAccentColor(), 10));
            return true;
        } else if ("groupSelectBox".equals(tag)) {
            ImageViewCompat.setImageTintList((SelectBox) view, StateListUtils.createSelectedColorList(0xb3ffffff, skin.getAccentColor()));
            return true;
        } else if ("effectStroke".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            // Draws only an accent outline with 10dp corners; no fill color is set.
            drawable.setStroke(DensityUtils.dp2px(this, 1.5f), skin.getAccentColor());
            drawable.setCornerRadius(DensityUtils.dp2px(this, 10));
            ViewUtils.setBackground(view, drawable);
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        // Always requests a non-light status bar whatever the skin, and does not call the
        // superclass method.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    protected void onDestroy() {
        EffectManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    public void setupLayoutManager() {
        if (recyclerView == null) {
            return;
        }
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        // A fresh manager replaces any previous one; updateToolbarAlpha reads the scroll offset
        // from this field.
        layoutManager = new OffsetLinearLayoutManager(this, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        // The adapter check skips events that arrive before initView has built it.
        if (event instanceof EffectEvent && effectAdapter != null) {
            effectHelper.updateEffect((EffectEvent) event);
            effectAdapter.refresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Applies only when the current manager is a grid: 5 columns in landscape, 3
            // otherwise. The decoration is removed and re-added so its offsets are applied again.
            if (layoutManager instanceof GridLayoutManager) {
                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                    recyclerView.addItemDecoration(itemDecoration);
                }
                ((GridLayoutManager) layoutManager)
                        .setSpanCount(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3);
            }
        }
    }
}
