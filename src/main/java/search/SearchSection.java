package search;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One section of the search results (songs, albums, artists, folders or playlists): all its items,
 * the ones matching the current query, and whether it is expanded. A collapsed section shows only
 * its first COLLAPSED_COUNT matches.
 */
public class SearchSection {

    public static final int COLLAPSED_COUNT = 3;

    private final int titleRes;
    private final List<FolderListItem> items = new ArrayList<>();
    private final List<FolderListItem> matches = new ArrayList<>();
    private boolean expanded = true;

    public SearchSection(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public void setMusicList(List<Music> musics) {
        items.clear();
        for (Music music : musics) {
            items.add(new HiddenFolderItem(music));
        }
    }

    public void setMusicSetList(List<MusicSet> sets) {
        items.clear();
        for (MusicSet set : sets) {
            items.add(new MusicSetItem(set));
        }
    }

    /** Keeps the items matching the lowercased query; an empty query matches nothing. */
    public void setQuery(String query) {
        matches.clear();
        if (query == null || query.isEmpty()) {
            return;
        }
        for (FolderListItem item : items) {
            if (matches(item, query)) {
                matches.add(item);
            }
        }
    }

    /** Songs match by title, artist or album; sets by name (folders also by path). */
    private static boolean matches(FolderListItem item, String query) {
        if (item instanceof HiddenFolderItem) {
            Music music = ((HiddenFolderItem) item).getMusic();
            return contains(music.getTitle(), query) || contains(music.getArtist(), query)
                    || contains(music.getAlbum(), query);
        }
        return item.matches(query);
    }

    private static boolean contains(String value, String query) {
        return value != null && value.toLowerCase(Locale.getDefault()).contains(query);
    }

    /** Every item matching the query. */
    public List<FolderListItem> getAllItems() {
        return matches;
    }

    /** The matches shown: all of them when expanded, otherwise the first few. */
    public List<FolderListItem> getVisibleItems() {
        if (expanded || matches.size() <= COLLAPSED_COUNT) {
            return matches;
        }
        return matches.subList(0, COLLAPSED_COUNT);
    }

    /** True when collapsing would hide some matches. */
    public boolean isExpandable() {
        return matches.size() > COLLAPSED_COUNT;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
