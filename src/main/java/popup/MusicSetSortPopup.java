/*
 * Builds a sort menu for a list of music sets and applies the chosen order. createItems reads the
 * stored key and reverse flag for the set type and checks the matching row; onItemClick maps the
 * clicked row back to a key and calls applySort. applySort stores both values, then either
 * notifies listeners directly or, for playlists, re-sorts and renumbers them on a background
 * thread before notifying. The static sort holds the ordering rules.
 */
package popup;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import basepopup.BasePopup;
import basepopup.PopupItem;
import data.BackgroundExecutor;
import data.MusicDataManager;
import event.PlayStateEvent;
import helper.AppSettings;
import media.music.musicplayer.R;
import player.control.AudioController;

/**
 * "Sort by" for a list of music sets of one type (-5 albums, -4 artists, -8 genres, -6 folders,
 * 1 playlists). The key is stored per set type; playlists also get their stored order rewritten.
 */
public class MusicSetSortPopup extends BasePopup {

    /**
     * Set type under which the key and reverse flag are stored; the value 1 also switches on the
     * playlist rows and the database renumbering.
     */
    private final int type;
    private final boolean showHeader;

    public MusicSetSortPopup(BaseActivity activity, int type, boolean showHeader) {
        super(activity, false);
        this.type = type;
        this.showHeader = showHeader;
        init();
    }

    @Override
    protected List createItems() {
        String sort = AppSettings.getInstance().getMusicSetSort(type);
        boolean reverse = AppSettings.getInstance().getSortReverse(type);
        List list = new ArrayList();
        if (showHeader) {
            list.add(PopupItem.createHeader(R.string.sort_by));
        }
        // Exactly one of the two title rows can be checked, because the reverse flag decides
        // which; for example, "title" with reverse true checks only the reversed row.
        list.add(PopupItem.createChecked(R.string.sort_title, "title".equals(sort) && !reverse));
        list.add(PopupItem.createChecked(R.string.sort_title_reverse, "title".equals(sort) && reverse));
        // Playlists offer add time in place of size.
        if (type == 1) {
            list.add(PopupItem.createChecked(R.string.sort_add_time, "date".equals(sort)));
        } else {
            list.add(PopupItem.createChecked(R.string.sort_size, "size".equals(sort)));
        }
        return list;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        int title = item.getTitleRes();
        // Rows are matched by their title resource; any other row, such as the header, does
        // nothing beyond closing the popup.
        if (title == R.string.sort_title) {
            applySort("title", false);
        } else if (title == R.string.sort_title_reverse) {
            applySort("title", true);
        } else if (title == R.string.sort_add_time) {
            applySort("date", false);
        } else if (title == R.string.sort_size) {
            applySort("size", false);
        }
    }

    private void applySort(String key, boolean reverse) {
        AppSettings.getInstance().setSortKey(type, key, false);
        AppSettings.getInstance().setSortReverse(type, reverse, false);
        // Other set types only store the setting and tell listeners; no stored order is rewritten.
        if (type != 1) {
            AudioController.getInstance().notifyListeners(new PlayStateEvent(type));
            AudioController.getInstance().notifyPlayListChanged();
            return;
        }
        // Playlists keep their order in the database: favourites stay first, the rest are renumbered.
        BackgroundExecutor.execute(() -> {
            List<MusicSet> sets = MusicDataManager.getInstance().getPlaylists(false);
            sort(sets, key, reverse);
            // Orders start at 1, so three sorted playlists get 1, 2 and 3.
            for (int i = 0; i < sets.size(); i++) {
                sets.get(i).setSortOrder(i + 1);
            }
            MusicDataManager.getInstance().updateMusicSetOrder(sets);
            // Listeners are told only after the new order has been written, so they read the
            // updated order.
            AudioController.getInstance().notifyPlayListChanged();
        });
    }

    /** Orders sets by a key of this popup: "title" (by name), "date" (creation, i.e. id) or "size". */
    public static void sort(List<MusicSet> sets, String key, boolean reverse) {
        Comparator<MusicSet> comparator;
        if ("date".equals(key)) {
            // The id stands in for creation time, so lower ids sort first.
            comparator = Comparator.comparingInt(MusicSet::getId);
        } else if ("size".equals(key)) {
            // The arguments are swapped so larger sets come first; for example, counts 3 and 10
            // give 10 then 3, and reverse gives 3 then 10.
            comparator = (a, b) -> Integer.compare(b.getMusicCount(), a.getMusicCount());
        } else {
            // Case is ignored, and String.valueOf turns a null name into the text "null" instead
            // of throwing.
            comparator = (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
        }
        // Collections.sort is stable, so sets with equal keys keep their previous relative order.
        Collections.sort(sets, reverse ? comparator.reversed() : comparator);
    }
}
