/*
 * Builds, saves and switches the app's color themes, and keeps the list of background pictures the
 * user has chosen. Theme state lives in one Preferences store under keys such as theme_type,
 * theme_color and picture_path. loadColorTheme reads those keys into a Theme or NightColorTheme,
 * and saveTheme writes them back. setNightMode and setThemeColor update a key before applying the
 * changed theme. Custom pictures are kept in the skinconfig store as one string of paths joined by
 * "&&"; addSkinUri and saveSkinUris write it and getSavedThemes reads it.
 */
package app.theme;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.prefs.DefaultStorage;
import app.prefs.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.menu.MusicStateListener;
import data.BackgroundExecutor;
import app.loader.LoadCallback;
import app.loader.LoadManager;
import app.loader.LoadTask;
import app.loader.policy.VersionPolicy;

import app.skin.BaseThemeFactory;
import theme.ThemeListener;
import theme.ThemeSkin;

import util.ActivityStackManager;
import util.ArrayUtils;
import util.DebugConfig;
import util.EditableUtil;
import util.FileUtil;
import util.ListUtils;
import util.MainHandler;

import player.control.AudioController;

public class CustomColorThemeFactory extends BaseThemeFactory {

    /**
     * Maps bundled background names to drawable resource ids; it is filled once in the static
     * block and only read afterwards.
     */
    private static final Map BG_RES_MAP;
    /**
     * Palette of selectable theme colors as ARGB ints. The first entry is the same value used as
     * the default theme color throughout this class.
     */
    public static final int[] COLORS = {-12467, -694124, -8789256,
            -30841, -10553112, -1815554,
            -7607, -15288351, -7579649,
            -977344, -12918359, -29952,
            -12756226, -15149988, -1998605};

    static {
        BG_RES_MAP = new HashMap();
        BG_RES_MAP.put("bg_001", media.music.musicplayer.R.drawable.bg_001);
        BG_RES_MAP.put("bg_002", media.music.musicplayer.R.drawable.bg_002);
        BG_RES_MAP.put("bg_003", media.music.musicplayer.R.drawable.bg_003);
        BG_RES_MAP.put("bg_004", media.music.musicplayer.R.drawable.bg_004);
        BG_RES_MAP.put("bg_005", media.music.musicplayer.R.drawable.bg_005);
        BG_RES_MAP.put("bg_006", media.music.musicplayer.R.drawable.bg_006);
        BG_RES_MAP.put("bg_007", media.music.musicplayer.R.drawable.bg_007);
        BG_RES_MAP.put("bg_008", media.music.musicplayer.R.drawable.bg_008);
        BG_RES_MAP.put("bg_009", media.music.musicplayer.R.drawable.bg_009);
        BG_RES_MAP.put("bg_010", media.music.musicplayer.R.drawable.bg_010);
        BG_RES_MAP.put("bg_011", media.music.musicplayer.R.drawable.bg_011);
        BG_RES_MAP.put("bg_012", media.music.musicplayer.R.drawable.bg_012);
        BG_RES_MAP.put("bg_013", media.music.musicplayer.R.drawable.bg_013);
        BG_RES_MAP.put("bg_014", media.music.musicplayer.R.drawable.bg_014);
        BG_RES_MAP.put("bg_015", media.music.musicplayer.R.drawable.bg_015);
        BG_RES_MAP.put("bg_016", media.music.musicplayer.R.drawable.bg_016);
        BG_RES_MAP.put("bg_017", media.music.musicplayer.R.drawable.bg_017);
        BG_RES_MAP.put("bg_018", media.music.musicplayer.R.drawable.bg_018);
    }

    /**
     * Reduces the path to a file name and looks that name up. Null keys, paths starting with "/"
     * and names not in the map all give 0.
     */
    public static int getBgResId(String key) {
        if (key != null && !key.startsWith("/")) {
            key = FileUtil.getFileName(key, false);
            Integer item = (Integer) BG_RES_MAP.get(key);
            if (item != null) {
                return item;
            }
        }
        return 0;
    }

    private final Preferences settings = new Preferences(new DefaultStorage());
    private final ThemeViewApplier applier = new ThemeViewApplier();

    @Override
    public ThemeListener getApplier() {
        return applier;
    }

    @Override
    public ThemeSkin createDefaultTheme() {
        Theme theme = new Theme();
        theme.setPicturePath("skin/res/bg_001.webp");
        theme.setBlur(0);
        theme.setTintColor(0x33000000);
        theme.setThemeColor(-12467);
        theme.setDefaultColor(-12467);
        return theme;
    }

    @Override
    protected ThemeSkin loadColorTheme() {
        // Type 99 selects the night theme, which is the value setNightMode writes; any other
        // stored type gives a plain Theme.
        int type = settings.getInt("theme_type",
                2);
        int color = settings.getInt("theme_color", -12467);
        int scale = settings.getInt("theme_blur", 0);
        int tintColor = settings.getInt("theme_overlay_color", 0x33000000);
        Theme theme = type == 99 ? new NightColorTheme() : new Theme();
        String picturePath = settings.getString("background",
                null);
        boolean valid = false;
        // A stored "background" value is split on "&&" and its second part becomes the picture
        // path. If it has fewer than two parts, or nothing is stored, picture_path is read
        // instead.
        if (!TextUtils.isEmpty(picturePath)) {
            String[] values = picturePath.split("&&");
            if (ArrayUtils.getLength(values) >= 2) {
                valid = true;
                theme.setPicturePath(values[1]);
            }
        }
        if (!valid) {
            picturePath = settings.getString("picture_path",
                    "skin/res/bg_001.webp");
            theme.setPicturePath(picturePath);
        }
        theme.setThemeColor(color);
        theme.setBlur(scale);
        theme.setTintColor(tintColor);
        if (DebugConfig.DEBUG) {
            Log.e("CustomColorThemeFactory", "getColorTheme:" + theme.toString());
        }
        return theme;
    }

    @Override
    public void notifyThemeChanged(ThemeSkin skin) {
        // Each registered player listener receives the new skin, with null entries skipped. Player
        // state is refreshed only after all listeners have run.
        for (MusicStateListener listener : (List<MusicStateListener>) AudioController.getInstance().getListeners()) {
            if (listener != null) {
                listener.applyThemeSkin(skin);
            }
        }
        AudioController.getInstance().refreshMediaState();
    }

    @Override
    protected void saveTheme(ThemeSkin skin) {
        // Removing the older "background" key stops loadColorTheme from preferring it over the
        // picture_path written here.
        settings.remove("background");
        HashMap map = new HashMap();
        Theme p = (Theme) skin;
        map.put("theme_type", p.getType());
        map.put("picture_path", p.getPicturePath());
        map.put("theme_color", p.getThemeColor());
        map.put("theme_blur", p.getBlur());
        map.put("theme_overlay_color",
                p.getTintColor());
        settings.putAll(map);
    }

    public void addSkinUri(Theme theme) {
        // Only picture type 1 is recorded. The path is appended with a "&&" joiner, or stored
        // alone when the list is empty, and duplicates are not filtered.
        if (theme.getPictureType() == 1) {
            Preferences sp = new Preferences("skinconfig");
            String value = sp.getString("skin_uris", "");
            if (TextUtils.isEmpty(value)) {
                sp.putString("skin_uris", theme.getPicturePath());
            } else {
                sp.putString("skin_uris", value + "&&" + theme.getPicturePath());
            }
        }
    }

    public void clearThemeCache(Context context) {
        // Uses the same per-context tag as loadThemes, so it cancels only the load started for
        // this context.
        LoadManager.getInstance().cancel("loadThemes_" + context.hashCode());
    }

    public void loadThemes(Context context, boolean reload,
                           LoadCallback handler) {
        // The saved theme color goes to the config handler, and the reload flag becomes the task's
        // force-reload setting.
        int themeColor = settings.getInt("theme_color", -12467);
        LoadTask.Builder builder = new LoadTask.Builder();
        builder.setTag("loadThemes_" + context.hashCode())
                .setConfigHandler(new ThemeConfigHandler(themeColor))
                .setVersionHandler(new ThemeVersionHandler())
                .setPolicy(new VersionPolicy(
                        813))
                .setForceReload(reload).setCallback(handler);
        LoadManager.getInstance().submit(builder.build());
    }

    public List getSavedThemes() {
        List themes = new ArrayList();
        Preferences sp = new Preferences("skinconfig");
        String value = sp.getString("skin_uris", null);
        if (!TextUtils.isEmpty(value)) {
            // Only non-empty entries starting with "/" become themes; for example,
            // "/a.jpg&&skin/x.webp" yields a single theme. The result is an empty list when
            // nothing is stored.
            String[] temp = value.split("&&");
            for (String s : temp) {
                if (!TextUtils.isEmpty(s) && s.startsWith("/")) {
                    Theme theme = new Theme();
                    theme.setPicturePath(s);
                    theme.setDefaultColor(-12467);
                    themes.add(theme);
                }
            }
        }
        return themes;
    }

    public void addCustomTheme(Theme oldSkin, Theme newSkin) {
        // Runs only when the new skin has picture type 1 and a path different from the old skin's.
        // The old path is dropped if the old skin was also type 1. The new skin is then appended,
        // and the whole list is rewritten as one group named All.
        if (newSkin.getPictureType() == 1 && !EditableUtil.isEqual(oldSkin.getPicturePath(),
                newSkin.getPicturePath())) {
            List all = getSavedThemes();
            if (oldSkin.getPictureType() == 1) {
                ListUtils.removeIf(all,
                        e -> EditableUtil.isEqual(
                                oldSkin.getPicturePath(), ((Theme) e).getPicturePath()));
            }
            all.add(newSkin);
            ThemeGroup group = new ThemeGroup();
            group.setName("All");
            group.getPictures().addAll(all);
            saveSkinUris(ListUtils.asList(group));
        }
    }

    public void saveSkinUris(List groups) {
        StringBuilder builder = new StringBuilder();
        // Only groups whose isAll() is true are written, and within them only non-null skins of
        // picture type 1. The result replaces the stored list entirely.
        for (ThemeGroup group : (List<ThemeGroup>) groups) {
            if (group.isAll()) {
                for (Theme skin : (List<Theme>) group.getPictures()) {
                    if (skin != null && skin.getPictureType() == 1) {
                        builder.append(skin.getPicturePath());
                        builder.append("&&");
                    }
                }
            }
        }
        int len = builder.length();
        // Strips the trailing joiner, so "/a&&/b&&" becomes "/a&&/b". An empty builder is stored
        // as an empty string.
        if (len > 2) {
            builder.delete(len - 2, len);
        }
        new Preferences("skinconfig").putString("skin_uris", builder.toString());
    }

    public void setNightMode(boolean night) {
        // The type is saved before the copy is made, so the next loadColorTheme builds the
        // matching class whether or not the apply below happens.
        int type = night ? 99 : 2;
        settings.putInt("theme_type", type);
        ThemeSkin skin = ((Theme) getCurrentTheme()).copyWithType(type, true);
        CustomColorThemeFactory factory = this;
        // isSupported is checked off the main thread, and applyTheme is posted back to the main
        // thread only when that check passes.
        BackgroundExecutor.execute(() -> {
            if (skin.isSupported(ActivityStackManager.getInstance().getContext())) {
                MainHandler.getInstance().post(() -> factory.applyTheme(skin, false, true));
            }
        });
    }

    public void setThemeColor(int color) {
        // Saves the color first, then changes the current theme object in place and applies it
        // again.
        settings.putInt("theme_color", color);
        ThemeSkin skin = getCurrentTheme();
        skin.setThemeColor(color);
        applyTheme(skin, false, true);
    }

}
