/*
 * A theme picker screen built from a tabbed ViewPager of themes supplied by ThemePagerAdapter,
 * plus buttons for editing the theme and choosing an accent color. Tapping a theme prepares it on
 * a background executor and then applies it through ThemeManager on the UI thread. Tapping the
 * null item starts an image pick (request 1), then a crop (request 2), and finally builds a custom
 * theme from the cropped file. applyThemeSkin keeps the adapter's selection in step with the
 * applied skin. The skin factory is cast to CustomColorThemeFactory throughout, and its theme
 * cache is cleared in onDestroy.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import listener.ItemClickListener;

import com.google.android.material.tabs.TabLayout;
import com.prisario.crop.ImageCropper;
import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import media.music.musicplayer.R;

import image.ActivityUtil;

import ui.adapter.ThemePagerAdapter;

import app.theme.CustomColorThemeFactory;
import app.theme.Theme;

import util.DebugConfig;
import util.ActivityStackManager;
import util.DensityUtils;
import util.EditableUtil;
import util.PermissionUtil;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ToastUtil;

import player.control.MusicUtil;

import ui.dialog.AccentColorDialog;

import theme.ThemeManager;
import theme.ThemeSkin;

import data.BackgroundExecutor;

import executor.ExecutorHolder;

import cache.CacheCleaner;

public class ActivityTheme extends BaseActivity {
    private ThemePagerAdapter themeAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBarSpace(view.findViewById(R.id.status_bar_space));
        findViewById(R.id.theme_back).setOnClickListener((clickView) -> onBackPressed());
        findViewById(R.id.theme_edit).setOnClickListener((edit) -> {
            ActivityThemeEdit.start(this, (Theme) ThemeManager.getInstance().getCurrentSkin());
        });
        findViewById(R.id.theme_accent_color).setOnClickListener((btn) -> {
            if (PermissionUtil.isAllowed()) {
                AccentColorDialog dialog = new AccentColorDialog();
                dialog.show(getDialogFragmentManager(), null);
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(themeAdapter = new ThemePagerAdapter(this));
        tabLayout.setupWithViewPager(viewPager);
        // themeClickListener is a field initialised at declaration, so it already exists when
        // initView runs.
        themeAdapter.setThemeSource(themeClickListener);
    }

    private void loadColorThemes() {
        if (DebugConfig.DEBUG) {
            Log.e("ActivityTheme", "loadColorThemes :");
        }
        ((CustomColorThemeFactory) ThemeManager.getInstance().getSkinFactory()).loadThemes(this, false, (result) -> {
            // Only result code 1 replaces the adapter's list, and only then is the data cast to
            // List. Any other code leaves the current themes in place.
            if (result.getCode() == 1) {
                List themes = (List) result.getData();
                themeAdapter.setThemes(themes);
            }
        });
    }

    private final ItemClickListener themeClickListener = (skinItem, view, position) -> {
        Theme theme = (Theme) skinItem;
        if (theme == null) { // no theme: pick an image for a custom one
            if (PermissionUtil.isAllowed()) {
                MusicUtil.pickImage(this, 1);
            }
        } else {
            // A theme whose color mode is anything other than 1 is reset to its default color
            // before it is prepared.
            if (theme.getColorMode() != 1) {
                theme.setColor(theme.getDefaultColor());
            }

            // The theme is prepared off the UI thread. If prepare fails, a toast is shown and
            // neither the selection nor the active skin changes.
            ExecutorHolder.getExecutor().execute(() -> {
                if (!theme.prepare(ActivityStackManager.getInstance().getContext())) {
                    ToastUtil.show(ActivityTheme.this, R.string.failed);
                    return;
                }
                runOnUiThread(() -> {
                    // The adapter holds a copy of the theme, while ThemeManager applies the
                    // original instance.
                    themeAdapter.setSelectedTheme(theme.copy(theme.getType(), false));
                    ThemeManager.getInstance().applySkin(theme);
                });
            });
        }
    };

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        super.applyThemeSkin(skin);
        // Only a skin that differs from the adapter's selection is adopted as the new selection,
        // and that change also reloads the color themes.
        if (!EditableUtil.isEqual(skin, themeAdapter.getSelectedTheme())) {
            themeAdapter.setSelectedTheme((Theme) skin);
            loadColorThemes();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: image picked, 2: image cropped
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                runOnUiThread(() -> {
                    // The crop uses the screen size for both the aspect ratio and the maximum
                    // output. On a 1080 x 2340 screen, for example, the result is at most 1080 x
                    // 2340 at that ratio.
                    int screenWidth = ScreenUtils.getScreenWidth(ActivityTheme.this);
                    int screenHeight = ScreenUtils.getScreenHeight(ActivityTheme.this);

                    ImageCropper.CropOptions options = new ImageCropper.CropOptions();
                    options.setScreenHeight(screenHeight);
                    ImageCropper.of(data.getData(), Uri.fromFile(ActivityUtil.getCropOutputFile()))
                            .withAspectRatio(screenWidth, screenHeight).withMaxResultSize(screenWidth, screenHeight)
                            .withOptions(options).start(ActivityTheme.this, 2);
                });
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = ImageCropper.getOutput(data);
                // A null output URI or a null path ends the flow silently, with no theme created.
                String path = uri != null ? uri.getPath() : null;
                if (path != null) {
                    createThemeFromImage(path);
                }
            }
        }
    }

    private void createThemeFromImage(String imagePath) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Theme theme = new Theme();
                // A new image theme starts from one fixed color, used as both its color and its
                // base color.
                int color = 0xffffcf4d;
                theme.setColor(color);
                theme.setBaseColor(color);
                theme.setBackgroundPath(imagePath);
                if (!theme.prepare(ActivityStackManager.getInstance().getContext())) {
                    ToastUtil.show(getApplicationContext(), R.string.failed);
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The type-2 copy is added to the adapter, selected and registered with
                        // the factory, while the original prepared theme is the one applied.
                        Theme resultTheme = theme.copy(2, false);
                        themeAdapter.addTheme(resultTheme);
                        themeAdapter.setSelectedTheme(resultTheme);
                        ((CustomColorThemeFactory) ThemeManager.getInstance().getSkinFactory()).addSkinUri(resultTheme);
                        ThemeManager.getInstance().applySkin(theme);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        ((CustomColorThemeFactory) ThemeManager.getInstance().getSkinFactory()).clearThemeCache(this);
        CacheCleaner.clear();
        super.onDestroy();
    }


    public void deleteTheme(Theme theme) {
        themeAdapter.removeTheme(theme);

        final Theme selectedTheme = themeAdapter.getSelectedTheme();
        // If the deleted theme's background matches the selected one, a copy of the selection with
        // the bundled background is selected instead, then prepared and applied off the UI thread.
        if (selectedTheme != null && EditableUtil.isEqual(theme.getBackgroundPath(), selectedTheme.getBackgroundPath())) {
            Theme defaultTheme = selectedTheme.copy(selectedTheme.getType(), false);
            defaultTheme.setBackgroundPath("skin/res/bg_001.webp");
            themeAdapter.setSelectedTheme(defaultTheme);
            ExecutorHolder.getExecutor().execute(() -> {
                if (!defaultTheme.prepare(ActivityTheme.this)) {
                    ToastUtil.show(ActivityTheme.this, R.string.failed);
                    return;
                }
                ThemeManager.getInstance().applySkin(defaultTheme);
            });
        }

        CustomColorThemeFactory factory = (CustomColorThemeFactory) ThemeManager.getInstance().getSkinFactory();
        // The remaining theme list is saved after the removal, whenever the adapter has a list.
        if (themeAdapter.getThemes() != null) {
            factory.saveSkinUris(themeAdapter.getThemes());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (themeAdapter != null) {
            // The adapter switches to wide mode in landscape and back in portrait.
            themeAdapter.setWideMode(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // An "accentColorBg" view gets a hollow oval with a 2 dp white ring, and an "accentColor"
        // view gets an oval filled with the skin's accent color.
        if ("accentColorBg".equals(tag)) {
            int padding = DensityUtils.dp2px(this, 2);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setStroke(padding, 0xffffffff);
            ((ImageView) view).setImageDrawable(drawable);
            return true;
        } else if ("accentColor".equals(tag)) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(skin.getAccentColor());
            ((ImageView) view).setImageDrawable(drawable);
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }
}
