package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import app.dialog.menu.MusicStateListener;
import player.control.AudioController;
import popup.SortMenuPopup;
import theme.ThemeColors;
import theme.ThemeManager;
import theme.ThemeSkin;
import ui.dialog.MusicMenuDialog;

/**
 * Small helpers the screens share: state sets and colours of select boxes, the status-bar colour
 * while the play panel slides, list metrics, and the sort and music menus of the selection screens.
 */
public final class ColorStateUtil {
    private static final int[][] SELECT_BOX_STATES = {{android.R.attr.state_selected}, {}};

    private ColorStateUtil() {
    }

    /** {selected, other}: pairs with {theme colour, unselected colour}. */
    public static int[][] getSelectBoxStates(boolean light) {
        return SELECT_BOX_STATES;
    }

    public static int getCheckboxColor(boolean light) {
        return ThemeColors.getUnselectedColor(light);
    }

    public static int getNormalColor(boolean light) {
        return ThemeColors.getItemTextColor(light);
    }

    public static int resolveIconColor(boolean light) {
        return ThemeColors.getItemTextColor(light);
    }

    /** The unselected select-box colour at half strength. */
    public static int getStateColor(int selectBoxColor) {
        return ThemeColors.getDimmedColor(selectBoxColor);
    }

    /** The current skin's accent colour. */
    public static int accent() {
        return ThemeManager.getInstance().getCurrentSkin().getAccentColor();
    }

    // Bar colour of the editing screens: solid on light skins, the skin's overlay otherwise.

    public static int getToolbarColor(Activity activity, ThemeSkin skin) {
        return skin.isStatusBarLight() ? skin.getBackgroundColor() : skin.getOverlayColor();
    }

    public static int resolveColor(Activity activity, ThemeSkin skin) {
        return getToolbarColor(activity, skin);
    }

    public static int resolveThemeColor(Activity activity, ThemeSkin skin) {
        return getToolbarColor(activity, skin);
    }

    // Status-bar colour while the play panel slides up: clear at 0, dimmed black at 1.

    public static int getColorForOffset(float offset) {
        return ColorUtils.blendARGB(0x00000000, 0x66000000, Math.max(0f, Math.min(1f, offset)));
    }

    public static int getAlphaColor(float offset) {
        return getColorForOffset(offset);
    }

    public static int getBlendColor(float offset) {
        return getColorForOffset(offset);
    }

    public static int getStatusBarTheme(float offset) {
        return getColorForOffset(offset);
    }

    // List metrics.

    /** Columns of the selection grids: two in landscape, one in portrait. */
    public static int getSpanCount(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }

    public static int getColor(Context context) {
        return getSpanCount(context);
    }

    /** Height of a song row: 64dp. */
    public static int getItemHeight(Context context) {
        return Math.round(64 * context.getResources().getDisplayMetrics().density);
    }

    /** "title artist", leaving out an empty artist. */
    public static String buildSearchText(String title, String artist) {
        return TextUtils.isEmpty(artist) ? title : title + " " + artist;
    }

    // Menus and refreshes of the selection screens.

    public static void showSetMenu(BaseActivity activity, MusicSet set, View anchor) {
        new SortMenuPopup(activity, set).show(anchor);
    }

    /** The sort menu of the folder list (music set -6). */
    public static void showFolderMenu(BaseActivity activity, View anchor) {
        new SortMenuPopup(activity, new MusicSet(-6)).show(anchor);
    }

    public static void showMusicMenu(BaseActivity activity, List<Music> musics, Music music, View anchor) {
        MusicMenuDialog.newInstance(music, null).show(activity.getSupportFragmentManager(), null);
    }

    /** No banner ads are loaded, so both banner slots are hidden. */
    public static void showBanner(Activity activity, int bannerId, int secondBannerId) {
        for (int id : new int[]{bannerId, secondBannerId}) {
            View view = activity.findViewById(id);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /** Tells the open screens, on the UI thread, that the music lists changed. */
    public static void notifyChanged(Activity activity) {
        activity.runOnUiThread(() -> {
            for (Object listener : AudioController.getInstance().getListeners()) {
                if (listener != null) {
                    ((MusicStateListener) listener).onMusicListChanged();
                }
            }
        });
    }

    public static void refreshColor(Activity activity) {
        notifyChanged(activity);
    }
}
