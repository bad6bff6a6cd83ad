package search;

import java.util.Locale;

/**
 * A row of the folder and song pickers: a song (HiddenFolderItem) or a set (MusicSetItem).
 */
public abstract class FolderListItem {

    public abstract Object getItem();

    public abstract boolean isMusic();

    /** The row's title. */
    public abstract String getTitle();

    /** The row's second line. */
    public abstract String getDescription();

    /** True when the title or the description holds the text, ignoring case. */
    public boolean matches(String text) {
        String query = text.toLowerCase(Locale.getDefault());
        return contains(getTitle(), query) || contains(getDescription(), query);
    }

    private static boolean contains(String value, String query) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(query);
    }
}
