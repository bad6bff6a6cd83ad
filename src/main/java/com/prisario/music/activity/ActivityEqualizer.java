/*
 * Runs the equalizer screen: a two-page ViewPager2 holding the equalizer and sound-effect
 * fragments, both tied to one EqualizerController that initData creates and seeds with the skin's
 * accent color. initView uses that controller, so initData has to run first. initView wires the
 * back and preset buttons, restores the last tab from AppSettings and matches the controller's
 * mode to it. After that, onTabSelected keeps the mode and the stored tab in step. Every touch
 * reaches the controller before the view tree, and child controls can call setPagerTouchIntercept
 * to keep the pager from taking their drags.
 */
package com.prisario.music.activity;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomRotateStepBar;
import com.prisario.music.view.SeekBar;

import app.fragment.EqualizerFragment;
import app.fragment.SoundEffectFragment;

import ui.adapter.TabPagerAdapter;

import audio.EqualizerFeature;

import media.music.musicplayer.R;

import model.EqualizerController;

import util.StateListUtils;
import util.DensityUtils;
import util.DimenUtil;
import util.DrawableUtils;
import util.PermissionUtil;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ViewUtils;

import helper.AppSettings;

import task.TaskRunner;

import theme.ThemeManager;
import theme.ThemeSkin;

public class ActivityEqualizer extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    /**
     * Shared with the fragments through getController. dispatchTouchEvent and initView call it
     * without a null check, so it must be assigned before either one runs.
     */
    private EqualizerController controller;

    private ViewPager2 viewPager;

    private EqualizerPagerAdapter pagerAdapter;

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        this.controller = new EqualizerController(this);
        this.controller.setAccentColor(ThemeManager.getInstance().getSkin().getAccentColor());
        return super.initData(savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The controller sees each touch first. When it returns true the event stops here, and
        // neither the pager nor any child view receives it.
        if (this.controller.handleTouch(ev))
            return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object key, View view) {
        // Calling equals on the literal means a null key fails every branch and falls through to
        // the base class.
        if ("equalizerSelectBox".equals(key)) {
            // The selected state layers the plain "on" image under an overlay tinted with the
            // accent color. The off image goes first to selectorDrawable and the layered drawable
            // second.
            Drawable prototype = DrawableUtils.tint(res.DrawableLoader.load(view.getContext(), R.drawable.equalizer_toggle_on_overlay), skin.getAccentColor());
            Drawable on = res.DrawableLoader.load(view.getContext(), R.drawable.equalizer_toggle_on);
            Drawable drawable = StateListUtils.selectorDrawable(res.DrawableLoader.load(view.getContext(), R.drawable.equalizer_toggle_off), new LayerDrawable(new Drawable[]{on, prototype}), null);
            ((ImageView) view).setImageDrawable(drawable);
            return true;
        }
        if ("equalizerRotateStepBar".equals(key)) {
            int colorDisable = DimenUtil.getColor(view.getContext(), R.color.equalizer_disable_color);
            int colorBackground = DimenUtil.getColor(view.getContext(), R.color.equalizer_background_color);
            CustomRotateStepBar stepBar = (CustomRotateStepBar) view;
            // The main and the extra graduations get identical tint lists built from the
            // background, accent and disabled colors.
            stepBar.setIndicatorOverlayTintList(StateListUtils.colorStateList(skin.getAccentColor(), colorDisable));
            stepBar.setMainGraduationTintList(StateListUtils.stateColorList(colorBackground, skin.getAccentColor(), colorDisable));
            stepBar.setExtraGraduationTintList(StateListUtils.stateColorList(colorBackground, skin.getAccentColor(), colorDisable));
            return true;
        }
        if ("equalizerSeekBar".equals(key)) {
            int colorDisable = DimenUtil.getColor(view.getContext(), R.color.equalizer_disable_color);
            int colorBackground = DimenUtil.getColor(view.getContext(), R.color.equalizer_background_color);
            // Converts 2 dp to pixels and reuses the value for every solidRound call that builds
            // the progress track below.
            int height = DensityUtils.dpToPx(view.getContext(), 2.0F);
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbOverlayColor(StateListUtils.colorStateList(skin.getAccentColor(), colorDisable));
            // Stacks a base in the background color under a state drawable that switches between
            // an accent fill and a disabled fill.
            Drawable bg = DrawableUtils.stackDrawables(DrawableUtils.solidRound(height, colorBackground), StateListUtils.stateDrawable(DrawableUtils.solidRound(height, skin.getAccentColor()), DrawableUtils.solidRound(height, colorDisable)));
            seekBar.setProgressDrawable(bg);
            return true;
        }
        if ("equalizerTabLayout".equals(key)) {
            TabLayout tabLayout = (TabLayout) view;
            int accentColor = skin.getAccentColor();
            tabLayout.setTabTextColors(skin.getTabTextColors(), accentColor);
            tabLayout.setSelectedTabIndicatorColor(accentColor);
            // The TabLayout's first child holds the individual tab views, and each tab view gets a
            // color filter made from the skin's sub color. If that child is not a ViewGroup,
            // tinting is skipped but the text and indicator colors still apply.
            View layout = tabLayout.getChildAt(0);
            if (layout instanceof ViewGroup) {
                for (int index = 0, count = ((ViewGroup) layout).getChildCount(); index < count; index++)
                    ViewUtils.setTint(((ViewGroup) layout).getChildAt(index), StateListUtils.colorFilter(0, skin.getSubColor()));
            }
            return true;
        }
        if ("equalizerIcon".equals(key)) {
            // Despite its name, colorAccent holds the disabled color here; the accent itself comes
            // from the skin.
            int colorAccent = DimenUtil.getColor(view.getContext(), R.color.equalizer_disable_color);
            ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.stateColorList(-1, skin.getAccentColor(), colorAccent));
            return true;
        }
        if ("reverbItem".equals(key)) {
            // An alpha of 204 out of 255 makes the accent overlay 80% opaque.
            Drawable overlay = DrawableUtils.tint(res.DrawableLoader.load(view.getContext(), R.drawable.equalizer_button_select), ColorUtils.setAlphaComponent(skin.getAccentColor(), 204));
            Drawable drawableOff = res.DrawableLoader.load(view.getContext(), R.drawable.equalizer_button);
            Drawable drawable = StateListUtils.selectorDrawable(res.DrawableLoader.load(view.getContext(), R.drawable.equalizer_button), new LayerDrawable(new Drawable[]{drawableOff, overlay}), null);
            view.setBackground(drawable);
            return true;
        }
        return super.applyTheme(skin, key, view);
    }

    @Override
    protected boolean isStatusBarTranslucent(ThemeSkin skin) {
        return true;
    }

    /**
     * ViewPager2's first child is its internal RecyclerView. Passing true stops it and its
     * ancestors from intercepting the current gesture, so a child control can take horizontal
     * drags without changing the page; false allows paging again.
     */
    public void setPagerTouchIntercept(boolean intercept) {
        View inner = this.viewPager.getChildAt(0);
        if (inner instanceof ViewGroup)
            ((ViewGroup) inner).requestDisallowInterceptTouchEvent(intercept);
    }

    public EqualizerController getController() {
        return this.controller;
    }

    @Override
    public void onClick(View v) {
        if (R.id.equalizer_back == v.getId()) {
            onBackPressed();
            return;
        }
        // The preset button only does something when PermissionUtil.checkAccess() is true. The
        // work goes through TaskRunner.runAsync.
        if (R.id.equalizer_type == v.getId() && PermissionUtil.checkAccess()) {
            TaskRunner.runAsync(this, () -> {
                ActivityEqualizer self = this;
                // Builds the tag for position 0, so this only finds the equalizer page while it
                // stays first. If that fragment has not been created yet, the lookup gives null,
                // the instanceof check fails and no refresh happens.
                String tag = self.pagerAdapter.fragmentTag(viewPager.getId(), 0);
                Fragment fragment = self.getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof EqualizerFragment)
                    ((EqualizerFragment) fragment).refreshPresets();
            });
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Position 0 puts the controller in equalizer mode and any other position turns it off.
        // The position is saved so that initView can reopen the same tab next time.
        this.controller.setEqualizerMode(tab.getPosition() == 0);
        AppSettings.getInstance().setEqualizerTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(view.findViewById(R.id.status_bar_space));
        view.findViewById(R.id.equalizer_back).setOnClickListener(this);
        // If the feature check fails, the preset button is hidden and never gets a listener, so
        // onClick never sees its id.
        if (EqualizerFeature.isSupported(1))
            findViewById(R.id.equalizer_type).setOnClickListener(this);
        else
            findViewById(R.id.equalizer_type).setVisibility(View.GONE);

        TabLayout tabLayout = view.findViewById(R.id.equalizer_tab_layout);
        viewPager = view.findViewById(R.id.equalizer_view_pager);
        pagerAdapter = new EqualizerPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // The saved tab is applied and the mode is set by hand before the listener is added. This
        // is needed because onTabSelected is not called for this restore or for the selection made
        // by attachTabs.
        int tabIndex = AppSettings.getInstance().getEqualizerTab();
        viewPager.setCurrentItem(tabIndex);
        controller.setEqualizerMode(tabIndex == 0);
        pagerAdapter.attachTabs(tabLayout, viewPager);
        tabLayout.addOnTabSelectedListener(this);
        // On tablets the tabs scroll and wrap their content instead of filling the whole row.
        if (ScreenUtils.isTablet(this)) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    /**
     * The page count is fixed at 2. Position 0 is EqualizerFragment and every other position is
     * SoundEffectFragment. onClick depends on the EQ page staying at position 0.
     */
    private final class EqualizerPagerAdapter extends TabPagerAdapter {
        public EqualizerPagerAdapter(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public String getPageTitle(int position) {
            // Position 0 is titled "EQ" and every other position "VOL", which matches the fragment
            // order in createFragment.
            return position == 0 ? "EQ" : "VOL";
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns a new fragment each time it is called: the equalizer for position 0 and the
            // sound-effect page otherwise.
            return position == 0 ? EqualizerFragment.newInstance() : SoundEffectFragment.newInstance();
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }
}
