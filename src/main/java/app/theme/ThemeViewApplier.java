/*
 * Applies one themed property of a ThemeSkin to one view. The property name picks what to change,
 * and the view's runtime type decides whether that is a text color, an image tint, a background or
 * a widget-specific setter. Views that match no type in a branch are left unchanged, unknown
 * property names do nothing, and every call returns true.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;

import theme.ThemeListener;
import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.StateListUtils;
import util.DrawableUtils;
import util.ViewUtils;

import util.ColorStateUtil;

import helper.ToolbarUtil;

public class ThemeViewApplier implements ThemeListener {

    @Override
    public boolean applyTheme(ThemeSkin skin, Object propertyName, View view) {
        if ("activityBackgroundColor".equals(propertyName)) {
            // The skin creates a fresh background drawable for each view instead of sharing one.
            ViewUtils.setBackground(view, skin.createBackgroundDrawable());
        } else if ("itemTextColor".equals(propertyName)) {
            // Text views get the item text color. Image views are tinted with it instead, and
            // clickable ones also get a transparent background that shows the pressed color.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getItemTextColor());
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getItemTextColor()));
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtils.createStateDrawable(Color.TRANSPARENT, skin.getItemPressedColor()));
                }
            }
        } else if ("itemBackground".equals(propertyName)) {
            ViewUtils.setBackground(view, DrawableUtils.createItemDrawable(Color.TRANSPARENT, skin.getItemPressedColor()));
        } else if ("itemTextExtraColor".equals(propertyName)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getItemExtraTextColor());
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getItemExtraTextColor()));
            }
        } else if ("recyclerDividerColor".equals(propertyName)) {
            view.setBackgroundColor(skin.getDividerColor());
        } else if ("titleColor".equals(propertyName)) {
            // Text gets the title color. Images get it as a color filter, plus a pressed
            // background when clickable, and any other view gets it as a solid background.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getTitleColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(skin.getTitleColor());
                if (view.isClickable()) {
                    ViewUtils.setBackground(view, DrawableUtils.createStateDrawable(Color.TRANSPARENT, skin.getTitlePressedColor()));
                }
            } else {
                view.setBackgroundColor(skin.getTitleColor());
            }
        } else if ("titleBackgroundColor".equals(propertyName)) {
            Drawable drawable = skin.createTitleDrawable();
            // When the title drawable is a LineDrawable, its line is hidden on the status bar
            // spacer view and shown on every other view.
            if (drawable instanceof LineDrawable) {
                ((LineDrawable) drawable).setVisible(view.getId() != R.id.status_bar_space);
            }
            ViewUtils.setBackground(view, drawable);
        } else if ("themeColor".equals(propertyName)) {
            // Branches are tested in order and a view takes only the first match, so the specific
            // widget types are checked before the generic ImageView and TextView cases.
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(skin.getThemeColor());
            } else if (view instanceof PlayStateView) {
                ((PlayStateView) view).setColor(skin.getThemeColor());
            } else if (view instanceof ImageView) {
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getThemeColor()));
                if (view instanceof RecyclerLocationView) {
                    // Location views also get a state background whose fixed color depends on
                    // whether the status bar is light.
                    int color = skin.isStatusBarLight() ? 0x0d000000 : 0x1affffff;
                    ViewUtils.setBackground(view, DrawableUtils.createStateDrawable(color, color));
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getThemeColor());
            }
        } else if ("selectBox".equals(propertyName)) {
            if (view instanceof ImageView) {
                // The tint list is built from the select-box states for the current status bar
                // style, the theme color and the unselected color.
                androidx.core.widget.ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createTintList(ColorStateUtil.getSelectBoxStates(skin.isStatusBarLight()), skin.getThemeColor(), skin.getUnselectedColor()));
            }
        } else if ("lyricView".equals(propertyName)) {
            if (view instanceof LyricView) {
                ((LyricView) view).setCurrentTextColor(skin.getThemeColor());
            }
        } else if ("tabLayout".equals(propertyName)) {
            if (view instanceof TabLayout) {
                TabLayout layout = (TabLayout) view;
                // Unselected tabs use the item text color; the selected tab and its indicator use
                // the theme color.
                layout.setTabTextColors(skin.getItemTextColor(), skin.getThemeColor());
                layout.setSelectedTabIndicatorColor(skin.getThemeColor());
            }
        } else if ("seekBar".equals(propertyName)) {
            // The track color follows the status bar style. A custom SeekBar also takes the theme
            // color as thumb color on a light status bar and opaque white otherwise, while a plain
            // ProgressBar gets only the progress drawable.
            int bgColor = skin.isStatusBarLight() ? 0x1a000000 : 0x80ffffff;
            if (view instanceof SeekBar) {
                int progressColor = skin.isStatusBarLight() ? skin.getThemeColor() : 0xffffffff;
                SeekBar bar = (SeekBar) view;
                bar.setThumbColor(progressColor);
                bar.setProgressDrawable(DrawableUtils.createProgressDrawable(bgColor, skin.getThemeColor(), 4));
            } else if (view instanceof ProgressBar) {
                ProgressBar bar = (ProgressBar) view;
                bar.setProgressDrawable(DrawableUtils.createProgressDrawable(bgColor, skin.getThemeColor(), 4));
            }
        } else if ("recyclerIndexBar".equals(propertyName)) {
            if (view instanceof RecyclerIndexBar) {
                RecyclerIndexBar bar = (RecyclerIndexBar) view;
                bar.f(0x0dffffff, 0x8affffff, skin.getThemeColor());
            }
        } else if ("loadingProgressBar".equals(propertyName)) {
            if (view instanceof ProgressBar) {
                Drawable drawable = ((ProgressBar) view).getIndeterminateDrawable();
                // Only the indeterminate drawable is tinted: opaque black on a light status bar,
                // opaque white otherwise. Bars without one are skipped.
                if (drawable != null) {
                    int color;
                    if (skin.isStatusBarLight()) {
                        color = 0xff000000;
                    } else {
                        color = 0xffffffff;
                    }
                    androidx.core.graphics.drawable.DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color));
                }
            }
        } else if ("toolbar".equals(propertyName)) {
            // The view is cast without a type check, so this property must only be set on a
            // Toolbar.
            ToolbarUtil.applyTheme((Toolbar) view, skin);
        } else if ("settingAppWall".equals(propertyName)) {
            if (view instanceof AppWallAnimLayout) {
                ViewGroup view1 = (AppWallAnimLayout) view;
                // Each child is searched for the ad image id and tinted with the item text color
                // when it is found; children without it are skipped.
                for (int i = 0; i < view1.getChildCount(); i++) {
                    ImageView imageView = view1.getChildAt(i).findViewById(R.id.setting_appwall_ad);
                    if (imageView != null) {
                        androidx.core.widget.ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(skin.getItemTextColor()));
                    }
                }
            }
        }

        return true;
    }

}
