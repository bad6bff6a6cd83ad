/*
 * Holds a named list of Theme pictures and maps the known category names to localized labels for
 * display.
 */
package app.theme;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

public class ThemeGroup {
    private final List pictures = new ArrayList();
    private String name;

    /**
     * Returns the string resource for res, but returns key instead when the resource equals str
     * and key is non-null. For "All", key is null, so the resource is always used.
     */
    private String resolveLabel(Context context, String str, int res, String key) {
        String string = context.getString(res);
        if (key != null && str.equals(string)) {
            string = key;
        }
        return string;
    }

    public void addPicture(Theme theme) {
        pictures.add(theme);
    }

    public String getLabel(Context context) {
        String str = null;
        if ("All".equals(name)) {
            str = resolveLabel(context, name, R.string.themes_classify_all, null);
        } else if ("Nature".equals(name)) {
            str = resolveLabel(context, name, R.string.themes_classify_nature, "Nature");
        } else if ("Animal".equals(name)) {
            str = resolveLabel(context, name, R.string.themes_classify_animal, "Animal");
        } else if ("Live".equals(name)) {
            str = resolveLabel(context, name, R.string.themes_classify_live, "Live");
        } else if ("Others".equals(name)) {
            str = resolveLabel(context, name, R.string.themes_classify_others, "Others");
        } else if (this.name == null) {
            str = "Unknown";
        } else {
            str = this.name;
        }
        return str;
    }

    /**
     * Returns the live list, so the parser adds pictures to it directly.
     */
    public List getPictures() {
        return this.pictures;
    }

    public boolean isAll() {
        return "All".equals(name);
    }

    public void setName(String str) {
        this.name = str;
    }
}
