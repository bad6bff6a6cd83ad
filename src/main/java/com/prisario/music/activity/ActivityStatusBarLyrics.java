/*
 * A settings screen that edits the floating status-bar lyric configuration through the
 * LyricsSettingsHolder singleton. initView fills every control from the shared LyricConfig. Each
 * toggle, list dialog, slider or color swatch then writes its new value back through the holder
 * and refreshes its own selection or tip. Turning the feature on needs the permission that
 * ConfirmDialogHelper checks. When it is missing, a request goes out and the answer is picked up
 * in onRestart, while onResume switches the feature off if the permission has since been lost.
 * setSettingsEnabled greys out every control except the enable switch while the feature is off.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import ui.adapter.ColorSwatchAdapter;

import util.ArrayUtils;
import util.DensityUtils;
import util.DrawableUtils;
import util.PermissionUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import lyric.LyricConfig;
import lyric.LyricsSettingsHolder;

import permission.ConfirmDialogHelper;

import dialog.BaseDialog;
import dialog.ListDialog;
import dialog.TemplateDialog;

import helper.DialogFactory;
import helper.ToolbarUtil;

import theme.ThemeManager;
import theme.ThemeSkin;

import decoration.PaddingItemDecoration;

public class ActivityStatusBarLyrics extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private Toolbar toolbar;
    private LinearLayoutManager layoutManager;
    private ScrollView settingScroll;
    private ViewGroup containerFirst, containerSecond, containerThird;
    private SeekBar ySeek, widthSeek;
    private PreferenceItemView enablePref, showPausedPref, clickablePref, gravityPref, contentPref;
    private SeekBar xSeek, fontSizeSeek, alphaSeek;
    private RecyclerView colorList;
    private ColorSwatchAdapter colorAdapter;
    /**
     * Read once in initView. The toggle listeners, syncSeekBars and the reset handler read it
     * again right after a holder setter or reset, so they show whatever state this object holds at
     * that moment.
     */
    private LyricConfig lyricConfig;

    // the first entry is replaced by the current accent color
    public static final int[] presetColors = {
            -16776961, -16726731, -16617532, -12686337, -7252993,
            -1464064, -837120, -61055, -1900544, -16777216
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, because Android requires a
     * new task when an activity is started from outside an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityStatusBarLyrics.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener((v) -> onBackPressed());
        // The reset entry opens its dialog only when PermissionUtil.isAllowed() passes. The
        // listener returns false in every case.
        toolbar.setOnMenuItemClickListener((item) -> {
            int id = item.getItemId();
            if (id == R.id.menu_reset && PermissionUtil.isAllowed()) {
                showResetDialog();
            }
            return false;
        });
        settingScroll = (ScrollView) findViewById(R.id.setting_scroll_view);

        // The config must be loaded before the toggles below read their initial selected state
        // from it.
        lyricConfig = LyricsSettingsHolder.getInstance().getConfig();
        containerFirst = (ViewGroup) findViewById(R.id.preference_sbar_lyric_container_1);
        containerSecond = (ViewGroup) findViewById(R.id.preference_sbar_lyric_container_2);
        containerThird = (ViewGroup) findViewById(R.id.preference_sbar_lyric_container_3);
        enablePref = (PreferenceItemView) findViewById(R.id.preference_sbar_lyric_enable);
        clickablePref = (PreferenceItemView) findViewById(R.id.preference_sbar_lyric_clickable);
        gravityPref = (PreferenceItemView) findViewById(R.id.preference_sbar_lyric_gravity);
        contentPref = (PreferenceItemView) findViewById(R.id.preference_sbar_lyric_content);
        showPausedPref = (PreferenceItemView) findViewById(R.id.preference_sbar_lyric_show_paused);
        showPausedPref.setSelected(lyricConfig.isShowWhenPaused());
        // The click flips the current stored value through the holder, then reads the config again
        // so the view mirrors what was actually stored.
        showPausedPref.setOnClickListener((v) -> {
            LyricsSettingsHolder.getInstance().setShowWhenPaused(!lyricConfig.isShowWhenPaused());
            showPausedPref.setSelected(lyricConfig.isShowWhenPaused());
        });
        clickablePref.setSelected(lyricConfig.isClickable());
        clickablePref.setOnClickListener((v) -> {
            LyricsSettingsHolder.getInstance().setClickable(!lyricConfig.isClickable());
            clickablePref.setSelected(lyricConfig.isClickable());
        });

        // Turning the feature off never needs the permission. Turning it on without the permission
        // sends a request with code 0x3011 and returns with nothing changed, and onRestart
        // finishes the enable once the request is granted.
        enablePref.setOnClickListener((v) -> {
            boolean check = !lyricConfig.isEnabled();
            if (check) {
                if (!ConfirmDialogHelper.hasPermission(this)) {
                    if (PermissionUtil.isAllowed()) {
                        ConfirmDialogHelper.requestPermission(this, getResources().getString(R.string.float_window_permission_tip), 0x3011);
                    }
                    return;
                }
            }
            setSettingsEnabled(check);
            LyricsSettingsHolder.getInstance().setEnabled(check);
        });
        clickablePref.setOnPreferenceChangedListener((v, selected) -> LyricsSettingsHolder.getInstance().setClickable(selected));

        updateGravityTip(lyricConfig.getGravity());
        gravityPref.setOnClickListener((v) -> {
            if (PermissionUtil.isAllowed()) {
                showGravityDialog();
            }
        });

        updateContentTip(lyricConfig.getContent());
        contentPref.setOnClickListener((v) -> {
            if (PermissionUtil.isAllowed()) {
                showContentDialog();
            }
        });

        xSeek = (SeekBar) findViewById(R.id.sbar_lyric_x_seek);
        xSeek.setOnSeekBarChangeListener(this);
        ySeek = (SeekBar) findViewById(R.id.sbar_lyric_y_seek);
        ySeek.setOnSeekBarChangeListener(this);
        widthSeek = (SeekBar) findViewById(R.id.sbar_lyric_width_seek);
        widthSeek.setOnSeekBarChangeListener(this);
        fontSizeSeek = (SeekBar) findViewById(R.id.sbar_lyric_font_size_seek);
        fontSizeSeek.setOnSeekBarChangeListener(this);
        alphaSeek = (SeekBar) findViewById(R.id.sbar_lyric_alpha_seek);
        alphaSeek.setOnSeekBarChangeListener(this);

        colorList = (RecyclerView) findViewById(R.id.sbar_lyric_color_list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);

        // This writes into the static array, so every instance shares it. Slot 0 is overwritten
        // with the current accent color each time initView runs, before the adapter receives the
        // array.
        presetColors[0] = ThemeManager.getInstance().getCurrentSkin().getAccentColor();
        colorAdapter = new ColorSwatchAdapter(this, presetColors);
        colorList.setAdapter(colorAdapter);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new PaddingItemDecoration(DensityUtils.dp2px(this, 8), 0));
        // A swatch tap stores the color and moves the highlight to it. The item is cast to Integer
        // because the adapter hands it back as Object.
        colorAdapter.setColorListener((item, view, position) -> {
            Integer color = (Integer) item;
            LyricsSettingsHolder.getInstance().setColor(color);
            colorAdapter.setSelectedColor(color);
        });
        // These two calls come last because they touch the toolbar, the containers, all five
        // sliders and colorAdapter, which must already be assigned.
        setSettingsEnabled(lyricConfig.isEnabled());
        syncSeekBars();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // This runs when the user comes back from the permission screen. A result for request
        // 0x3011 that is granted completes the enable the click listener had aborted, and a
        // refusal leaves the feature off.
        ConfirmDialogHelper.checkResult(this, 0x3011, (granted) -> {
            if (granted) {
                setSettingsEnabled(true);
                LyricsSettingsHolder.getInstance().setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The config can still say enabled after the permission has been revoked outside the app.
        // In that case both the controls and the stored setting are switched off.
        if (lyricConfig.isEnabled() && !ConfirmDialogHelper.hasPermission(this)) {
            setSettingsEnabled(false);
            LyricsSettingsHolder.getInstance().setEnabled(false);
        }
    }

    private void showContentDialog() {
        List<String> contents = new ArrayList<>();
        contents.add(getString(R.string.sbar_lyric_content_title));
        contents.add(getString(R.string.sbar_lyric_content_lyric));

        ListDialog.Builder builder = DialogFactory.createListBuilder(this);
        builder.title = (getString(R.string.sbar_lyric_content));
        builder.items = contents;
        // The dialog rows are title then lyric. A stored content of 0 preselects row 1 (lyric),
        // and any other value preselects row 0 (title).
        builder.selectedIndex = this.lyricConfig.getContent() == 0 ? 1 : 0;
        builder.onItemClickListener = (parent, v, position, id) -> {
            BaseDialog.dismissAll();
            // the list order is the reverse of the stored content value
            int content = position == 1 ? 0 : 1;
            LyricsSettingsHolder.getInstance().setContent(content);
            updateContentTip(content);
        };
        ListDialog.showDialog(this, builder);
    }

    private void updateContentTip(int content) {
        // This uses the same mapping as the dialog: 0 shows the lyric label and any other value
        // shows the title label.
        contentPref.setTips(content == 0 ? R.string.sbar_lyric_content_lyric : R.string.sbar_lyric_content_title);
    }

    private void showGravityDialog() {
        List<String> contents = new ArrayList<>();
        contents.add(getString(R.string.sbar_lyric_gravity_left));
        contents.add(getString(R.string.sbar_lyric_gravity_center));

        ListDialog.Builder builder = DialogFactory.createListBuilder(this);
        builder.title = (getString(R.string.sbar_lyric_gravity));
        builder.items = contents;
        // Only an exact Gravity.CENTER preselects row 1. START|CENTER_VERTICAL, or any other
        // stored value, preselects row 0.
        builder.selectedIndex = this.lyricConfig.getGravity() == Gravity.CENTER ? 1 : 0;
        builder.onItemClickListener = (parent, v, position, id) -> {
            BaseDialog.dismissAll();
            // Row 0 stores START|CENTER_VERTICAL rather than plain START, so the text also stays
            // vertically centered.
            int gravity = position == 0 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
            LyricsSettingsHolder.getInstance().setGravity(gravity);
            updateGravityTip(gravity);
        };
        ListDialog.showDialog(this, builder);
    }

    private void updateGravityTip(int gravity) {
        gravityPref.setTips(gravity == Gravity.CENTER ? R.string.sbar_lyric_gravity_center : R.string.sbar_lyric_gravity_left);
    }

    private void syncSeekBars() {
        // Config values are fractions scaled to each slider's maximum, and the cast truncates. For
        // example, positionX 0.255 on a max of 100 gives progress 25.
        xSeek.setProgress((int) (lyricConfig.getPositionX() * xSeek.getMax()));
        ySeek.setProgress((int) (lyricConfig.getPositionY() * ySeek.getMax()));
        widthSeek.setProgress((int) (lyricConfig.getWidth() * widthSeek.getMax()));
        fontSizeSeek.setProgress((int) (lyricConfig.getFontSize() * fontSizeSeek.getMax()));
        alphaSeek.setProgress((int) (lyricConfig.getAlpha() * alphaSeek.getMax()));
        colorAdapter.setSelectedColor(lyricConfig.getColor());
        // The list scrolls only when the stored color is one of the presets, so a color outside
        // the presets stays unhighlighted in view. The scroll is posted so it runs on a later UI
        // pass, after the adapter set-up has been handled.
        int index = ArrayUtils.indexOf(presetColors, lyricConfig.getColor());
        if (index >= 0) {
            int position = index;
            colorList.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            });
        }
    }

    private void showResetDialog() {
        TemplateDialog.TemplateParams params = DialogFactory.createTemplateParams(this);
        params.message = (getString(R.string.sbar_lyric_reset));
        params.title = (getString(R.string.sbar_lyric_reset_msg));
        params.positiveButtonText = (getString(R.string.confirm));
        params.negativeButtonText = (getString(R.string.cancel));
        params.positiveListener = (dialog, which) -> {
            BaseDialog.dismissAll();
            LyricsSettingsHolder.getInstance().reset();
            // The reset changes the config underneath the controls, so the sliders and the color
            // selection are re-read. The toggles and tips are refreshed as well.
            syncSeekBars();
            showPausedPref.setSelected(lyricConfig.isShowWhenPaused());
            clickablePref.setSelected(lyricConfig.isClickable());
            updateGravityTip(lyricConfig.getGravity());
            updateContentTip(lyricConfig.getContent());
        };
        TemplateDialog.showDialog(this, params);
    }

    private void setSettingsEnabled(boolean enabled) {
        enablePref.setSelected(enabled);
        // enablePref sits in the first container but is skipped, so the switch stays usable while
        // everything else is disabled.
        for (int index = 0; index < containerFirst.getChildCount(); ++index) {
            View view = containerFirst.getChildAt(index);
            if (view == enablePref) {
                continue;
            }
            ViewUtils.setDisabled(view, !enabled);
        }
        ViewUtils.setDisabled(containerSecond, !enabled);
        ViewUtils.setDisabled(containerThird, !enabled);
        // The toolbar menu, which holds the reset entry, is hidden while the feature is off. The
        // toolbar theme is reapplied when it comes back.
        for (int index = 0; index < toolbar.getMenu().size(); ++index) {
            toolbar.getMenu().getItem(index).setVisible(enabled);
        }
        if (enabled) {
            ToolbarUtil.applyTheme(toolbar, ThemeManager.getInstance().getCurrentSkin());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // ySeek is assigned in initView, and the null check covers a configuration change that
        // arrives before that. Only the vertical position slider is re-synced here.
        if (ySeek != null) {
            ySeek.setProgress((int) (lyricConfig.getPositionY() * ySeek.getMax()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While a slider is being dragged, the ScrollView may not intercept touches. Otherwise
        // vertical finger drift would scroll the page and cancel the drag.
        settingScroll.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes flagged fromUser are written, so setProgress calls that report fromUser
        // false do not echo back into the holder.
        if (fromUser) {
            // Progress is turned back into a fraction of the maximum: progress 30 on a max of 100
            // stores 0.3.
            float value = progress * 1.0f / seekBar.getMax();
            if (seekBar == xSeek) {
                LyricsSettingsHolder.getInstance().setPositionX(value);
            } else if (seekBar == ySeek) {
                LyricsSettingsHolder.getInstance().setPositionY(value);
            } else if (seekBar == widthSeek) {
                LyricsSettingsHolder.getInstance().setWidth(value);
            } else if (seekBar == fontSizeSeek) {
                LyricsSettingsHolder.getInstance().setFontSize(value);
            } else if (seekBar == alphaSeek) {
                LyricsSettingsHolder.getInstance().setAlpha(value);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        settingScroll.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // Views are themed by their tag, and returning true marks the view as handled. A "seekBar"
        // view gets an accent-colored thumb, an accent progress fill and a 3 dp rounded track.
        if ("seekBar".equals(tag)) {
            int radius = DensityUtils.dp2px(view.getContext(), 3);
            int color = skin.getAccentColor();
            // The unfilled track is a translucent dark tint on light skins and a translucent light
            // tint on dark skins.
            int progressBackground = skin.isLight() ? 0x1a000000 : 0x26ffffff;
            ((SeekBar) view).setThumbColor(color);
            ((SeekBar) view).setProgressDrawable(DrawableUtils.createProgressDrawable(progressBackground, color, radius));
            return true;
        }
        if ("settingContent".equals(tag)) {
            if (skin.isLight()) {
                view.setBackgroundColor(0xfff5f5f5);
            } else {
                view.setBackgroundColor(0);
            }
            return true;
        }

        // A setting group gets a rounded background with a 6 dp corner radius. Any tag not matched
        // here falls through to the base class.
        if ("settingGroup".equals(tag)) {
            int radius = DensityUtils.dp2px(view.getContext(), 6);
            int background = skin.isLight() ? 0xffffffff : 0xfffffff;
            ViewUtils.setBackground(view, DrawableUtils.createRoundRectDrawable(radius, background));
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }
}
