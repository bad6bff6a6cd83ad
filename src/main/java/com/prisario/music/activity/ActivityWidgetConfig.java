/*
 * Lets the user configure a home-screen music widget from a live preview and save the choice. It
 * resolves the widget size classify from the intent, either directly or through the app widget id.
 * It then loads that widget's WidgetConfig from the widget manager and rebuilds the preview from
 * the style's layout. The theme list, the style list and the opacity seek bar all change the one
 * WidgetConfig held in the activity, then redraw or retint the preview. Saving hands that config
 * back to the manager and finishes with RESULT_OK. initView must create both adapters, both lists
 * and the seek bar before handleIntent runs, because showWidgetPreview uses all of them.
 */
package com.prisario.music.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ui.adapter.ThemeAdapter;
import ui.adapter.WidgetQueueAdapter;
import ui.adapter.WidgetStyleAdapter;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.ZoomFrameLayout;

import intent.IntentExtras;

import listener.ItemClickListener;

import media.music.musicplayer.R;

import player.control.AudioController;

import theme.ThemeSkin;

import util.DebugConfig;
import util.DimenUtil;
import util.DrawableUtils;
import util.ListUtils;
import util.ScreenUtils;
import util.StatusBarUtil;

import widget.WidgetBackground;
import widget.WidgetHelper;
import widget.WidgetConfig;
import widget.WidgetSpaceDecoration;
import widget.WidgetStyle;

public class ActivityWidgetConfig extends BaseActivity {

    private ZoomFrameLayout previewContainer;
    private NestedScrollView scrollView;

    private ThemeAdapter themeAdapter;
    private WidgetStyleAdapter styleAdapter;
    private RecyclerView themeRecycler;
    private RecyclerView styleRecycler;

    /**
     * Looked up again on every preview rebuild so it points into the current preview. It is null
     * when the style's layout has no background image view, so every use checks for null.
     */
    private ImageView backgroundImage;
    /**
     * The config being edited. Theme, style and opacity changes mutate this object in place, and
     * saveWidget persists whatever state it holds.
     */
    private WidgetConfig widgetConfig;
    /**
     * Starts at 0, which is the value of AppWidgetManager.INVALID_APPWIDGET_ID. It is only
     * replaced when the intent carries no classify extra, so a launch by classify returns no
     * widget id.
     */
    private int widgetId = 0;
    private SeekBar opacitySeekBar;
    private TextView opacityText;

    private final ItemClickListener<WidgetBackground> themeClickListener = new ItemClickListener<WidgetBackground>() {
        @Override
        public void onItemClick(WidgetBackground themeWidget, View view, int position) {
            // Copies the tapped background's values into the current style's background instead of
            // swapping in the list item. Later opacity changes therefore never alter the entries
            // in the theme list.
            widgetConfig.getStyle().getBackground().copyFrom(themeWidget);
            themeAdapter.setData(themeWidget);
            if (backgroundImage != null) {
                backgroundImage.setImageResource(themeWidget.getImageRes());
                backgroundImage.setAlpha(themeWidget.getAlpha());
            }
            // Recolors the existing preview in place rather than rebuilding it, because only the
            // background changed. Text and icon colors depend on whether the new background is
            // dark.
            applyColorScheme(previewContainer, widgetConfig.getStyle());
            // Moves the slider to the new background's alpha. For example, alpha 0.5 with max 100
            // gives progress 50. The listener writes alpha back only when fromUser is set.
            opacitySeekBar.setProgress((int) (themeWidget.getAlpha() * opacitySeekBar.getMax()));
        }
    };
    private final ItemClickListener<WidgetStyle> styleClickListener = new ItemClickListener<WidgetStyle>() {
        @Override
        public void onItemClick(WidgetStyle style, View view, int position) {
            widgetConfig.setStyle(style);
            styleAdapter.setData(style);
            // Resets the newly chosen style's background to that style's default, discarding any
            // theme or opacity picked for the previous style. It then rebuilds the whole preview,
            // because the layout itself changes with the style.
            style.getBackground().copyFrom(style.getDefaultBackground());
            showWidgetPreview(widgetConfig);
        }
    };
    private final SeekBar.OnSeekBarChangeListener opacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Maps the slider position to an alpha fraction. For example, progress 40 of max
                // 100 gives 0.4, which goes into the config and onto the preview image.
                float alpha = (float) progress / seekBar.getMax();
                widgetConfig.getStyle().getBackground().setAlpha(alpha);
                if (backgroundImage != null) {
                    backgroundImage.setAlpha(alpha);
                }
            }
            opacityText.setText(progress + "%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Keeps the NestedScrollView from taking over the touch while the thumb is dragged.
            // Touch interception is restored when tracking stops.
            scrollView.requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            scrollView.requestDisallowInterceptTouchEvent(false);
        }
    };

    @Override
    protected void onShowContent() {
        super.onShowContent();
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getBackgroundColor(ThemeSkin skin) {
        // A light skin gets the first color. Any other skin type besides 0 and 1 gets the second,
        // and types 0 and 1 get the third.
        if (skin.isLightTheme()) {
            return 0x0D000000;

        } else if (skin.getType() != 1 && skin.getType() != 0) {
            return 0x4D000000;

        } else {
            return 0x33000000;
        }
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // Views are styled by their layout tag. Returning true marks the tag as handled, and any
        // other tag goes to the base class.
        if ("backButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getIconColor()));
            view.setBackground(DrawableUtils.createStateDrawable(0, skin.getPressedColor()));
            return true;
        }
        if ("saveButton".equals(tag)) {
            view.setBackground(DrawableUtils.createRoundStateDrawable(skin.getThemeColor(), 0x33FFFFFF, 1000.0f));
            return true;
        }
        if ("seekBar".equals(tag)) {
            Drawable drawable = DrawableUtils.createProgressDrawable(skin.isLightTheme() ? 0x26000000 : 0x26FFFFFF, skin.getThemeColor(), 20);
            ((SeekBar) view).setProgressDrawable(drawable);
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reconfigures the open screen for the new intent. widgetId keeps its earlier value if the
        // new intent names a classify directly.
        handleIntent(intent);
    }

    @Override
    protected void initView(final View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        findViewById(R.id.widget_back).setOnClickListener(view -> onBackPressed());

        previewContainer = findViewById(R.id.widget_preview_container);
        scrollView = findViewById(R.id.widget_scroll_view);
        int margin_h = DimenUtil.getDimension(this, R.dimen.widget_config_content_margin_start);
        int space = DimenUtil.getDimension(this, R.dimen.widget_config_item_space);

        // theme
        themeRecycler = findViewById(R.id.widget_theme_recycler);
        themeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeRecycler.addItemDecoration(new WidgetSpaceDecoration(margin_h, space));
        themeAdapter = new ThemeAdapter(getLayoutInflater());
        // Both true flags are fixed, so the background choices are loaded once. Styles, by
        // contrast, are reloaded per classify in showWidgetPreview.
        themeAdapter.setItems(WidgetHelper.getWidgetBackgrounds(true, true));
        themeRecycler.setAdapter(themeAdapter);

        // size
        styleRecycler = findViewById(R.id.widget_style_recycler);
        styleRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        styleRecycler.addItemDecoration(new WidgetSpaceDecoration(margin_h, space));
        styleAdapter = new WidgetStyleAdapter(getLayoutInflater());
        styleRecycler.setAdapter(styleAdapter);

        // opacity
        opacitySeekBar = findViewById(R.id.widget_opacity_seek);
        opacityText = findViewById(R.id.widget_opacity_seek_text);

        // Must stay last, because handleIntent ends in showWidgetPreview, which needs the
        // adapters, lists and seek bar created above.
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        Bundle bundle = IntentExtras.getExtras(intent);
        // There are two entry routes: an explicit classify extra, or an app widget id whose
        // classify is looked up by WidgetHelper.
        String widgetClassify = bundle.getString("KEY_WIDGET_CLASSIFY", null);
        if (widgetClassify == null) {
            widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            widgetClassify = WidgetHelper.getWidgetClassify(this, widgetId);
        }
        if (DebugConfig.DEBUG) {
            Log.e("ActivityWidgetConfig", "handleIntent widgetClassify:" + widgetClassify);
        }
        // If neither route produces a classify, the screen closes without setting any result.
        if (widgetClassify == null) {
            finish();
            return;
        }
        widgetConfig = AudioController.getInstance().getWidgetManager().getWidgetItem(widgetClassify);
        if (DebugConfig.DEBUG) {
            Log.e("ActivityWidgetConfig", "handleIntent widgetStyle:" + widgetConfig.getStyle());
        }
        showWidgetPreview(widgetConfig);
    }

    /**
     * Width is worked out per classify, while height holds a dimen resource id that is resolved to
     * pixels at the end. For example, on a 1080 px wide screen, "3*2" gets 810 px. "4*4" and
     * "List" are square, using the 4x4 height for both sides. An unknown classify falls back to
     * full width minus both margins with the 4x1 height.
     */
    private FrameLayout.LayoutParams createPreviewLayoutParams(String widgetClassify) {
        int windowWidth = ScreenUtils.getScreenWidth(this);
        int width;
        int height;
        if ("2*1".equals(widgetClassify)) {
            width = (int) (windowWidth * 0.45f);
            height = R.dimen.widget_2x1_height;
        } else if ("3*2".equals(widgetClassify)) {
            width = (int) (windowWidth * 0.75f);
            height = R.dimen.widget_3x2_height;
        } else if ("4*2".equals(widgetClassify)) {
            width = windowWidth - DimenUtil.getDimension(this, R.dimen.widget_preview_margin_h) * 2;
            height = R.dimen.widget_4x2_height;
        } else if ("4*3".equals(widgetClassify)) {
            width = windowWidth - DimenUtil.getDimension(this, R.dimen.widget_preview_margin_h) * 2;
            height = R.dimen.widget_4x3_height;
        } else if ("4*4".equals(widgetClassify)) {
            width = DimenUtil.getDimension(this, R.dimen.widget_4x4_height);
            height = R.dimen.widget_4x4_height;
        } else if ("List".equals(widgetClassify)) {
            width = DimenUtil.getDimension(this, R.dimen.widget_4x4_height);
            height = R.dimen.widget_4x4_height;
        } else {
            width = windowWidth - DimenUtil.getDimension(this, R.dimen.widget_preview_margin_h) * 2;
            height = R.dimen.widget_4x1_height;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, getResources().getDimensionPixelSize(height));
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    private void showWidgetPreview(WidgetConfig widgetConfig) {
        String widgetClassify = widgetConfig.getClassify();
        WidgetStyle style = widgetConfig.getStyle();
        WidgetBackground background = style.getBackground();

        // Clears the old preview so only one inflated widget layout sits in the container after a
        // style change.
        previewContainer.removeAllViews();
        int layoutId = style.getLayoutId();
        View view = getLayoutInflater().inflate(layoutId, previewContainer, false);
        previewContainer.addView(view, createPreviewLayoutParams(widgetClassify));
        // Runs before the queue adapter is attached below, so at this point the ListView branch
        // finds no adapter. The adapter receives the style through its constructor instead.
        applyColorScheme(view, style);

        ViewFlipper playPauseSwitcher = previewContainer.findViewById(R.id.widget_flipper_play_pause);
        if (playPauseSwitcher != null) {
            // The play/pause flipper is fixed on its second child for the preview.
            playPauseSwitcher.setDisplayedChild(1);
        }

        ListView queueList = previewContainer.findViewById(R.id.widget_queue);
        if (queueList != null) {
            queueList.setAdapter(new WidgetQueueAdapter(getLayoutInflater(), style));
        }

        backgroundImage = previewContainer.findViewById(R.id.widget_background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(background.getImageRes());
            backgroundImage.setAlpha(background.getAlpha());
        }

        themeAdapter.setData(background);
        // Finds the current background in the theme list by equals(). It returns -1 when no entry
        // matches, and then no scrolling happens.
        int themePosition = ListUtils.indexOf(themeAdapter.getItems(), (item) -> background.equals(item));
        if (themePosition != -1) {
            RecyclerView.ItemAnimator animator = themeRecycler.getItemAnimator();
            if (animator != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) themeRecycler.getLayoutManager();
                // Long jumps skip the move animation. For example, with the first visible item at
                // 0 and a target at 9, the distance 9 exceeds 5, so the duration is 0. Short jumps
                // animate over 250 ms.
                if (layoutManager != null && Math.abs(layoutManager.findFirstVisibleItemPosition() - themePosition) > 5) {
                    animator.setMoveDuration(0);
                } else {
                    animator.setMoveDuration(250);
                }
            }
            themeRecycler.scrollToPosition(themePosition);
        }

        // The style list depends on the classify, so it is refreshed on each rebuild. A negative
        // selected position means the current style is not in the list, and the list is not
        // scrolled.
        styleAdapter.setItems(WidgetHelper.getWidgetStyles(this, widgetClassify));
        styleAdapter.setData(widgetConfig.getStyle());
        int stylePosition = styleAdapter.getSelectedPosition();
        if (stylePosition >= 0) {
            styleRecycler.scrollToPosition(stylePosition);
        }

        // The listener is attached before setProgress, so the percent label also updates for this
        // programmatic change.
        opacitySeekBar.setOnSeekBarChangeListener(opacityChangeListener);
        opacitySeekBar.setProgress((int) (background.getAlpha() * opacitySeekBar.getMax()));

        themeAdapter.setListener(themeClickListener);
        styleAdapter.setListener(styleClickListener);
        findViewById(R.id.widget_save).setOnClickListener(v -> saveWidget());
    }

    private void applyColorScheme(View view, WidgetStyle style) {
        // Only the ids found in the given view are styled. A view missing from the layout is
        // skipped.
        int[] ids = new int[]{R.id.widget_title, R.id.widget_artist,
                R.id.widget_favorite_unselected,
                R.id.widget_previous, R.id.widget_next,
                R.id.widget_play, R.id.widget_pause,
                R.id.widget_mode, R.id.widget_setting, R.id.widget_queue,
                R.id.widget_visualizer, R.id.widget_progress_flipper,
                R.id.widget_queue_info};
        // Each color comes from the style per view id, chosen by whether the current background is
        // dark.
        boolean darkTheme = style.getBackground().isDark();
        for (int id : ids) {
            View view1 = view.findViewById(id);
            if (view1 == null) {
                continue;
            }
            if (view1 instanceof TextView) {
                ((TextView) view1).setTextColor(style.getColor(id, darkTheme));
            } else if (view1 instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view1, ColorStateList.valueOf(style.getColor(id, darkTheme)));
            } else if (view1 instanceof ListView) {
                WidgetQueueAdapter adapter = (WidgetQueueAdapter) ((ListView) view1).getAdapter();
                if (adapter != null) {
                    adapter.setStyle(style);
                }
            } else if (view1 instanceof ViewFlipper) {
                ((ViewFlipper) view1).setDisplayedChild(darkTheme ? 1 : 0);
            }
        }
    }

    private void saveWidget() {
        // Persists the edited config first, then returns the widget id only when it is valid, as
        // AppWidgetManager configuration results expect.
        AudioController.getInstance().getWidgetManager().saveWidgetItem(widgetConfig);
        Intent intent = new Intent();
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget_config;
    }
}
