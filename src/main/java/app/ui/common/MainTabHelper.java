/*
 * Stores, restores and queries the main screen's four tabs, each a TabChild pairing a tab id with
 * a visibility flag. loadTabList parses the saved string from AppSettings and falls back to all
 * four tabs visible on any malformed input. saveTabList writes a list back in the same format. The
 * other helpers map between positions among visible tabs, positions in the full list and the
 * current tab id kept in AppSettings. Tab ids 0 to 3 also choose the fragment and title for a tab.
 */
package app.ui.common;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import app.dialog.menu.MusicBaseFragment;
import app.fragment.MusicListFragment;
import app.fragment.MusicSetListFragment;

import media.music.musicplayer.R;

import util.ActivityStackManager;
import util.DebugConfig;
import util.ListUtils;

import helper.AppSettings;
import helper.MusicSetUtil;

public abstract class MainTabHelper {
    public static final class TabChild {
        public int tabId;
        /**
         * Equality compares both the id and the visibility flag, so the same tab with a different
         * flag is not equal.
         */
        public boolean visible;

        public TabChild(int tabId, boolean visible) {
            this.tabId = tabId;
            this.visible = visible;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || TabChild.class != o.getClass()) {
                return false;
            }
            TabChild tabChild = (TabChild) o;
            return tabId == tabChild.tabId && visible == tabChild.visible;
        }

        @Override
        public String toString() {
            return "TabChild{" +
                    "id=" + tabId +
                    ", show=" + visible +
                    '}';
        }
    }

    /**
     * Indexes 1, 2 and 3 give set-list fragments for fixed set ids. Any other index, 0 included,
     * gives the track list of the default music set.
     */
    public static MusicBaseFragment getTabFragment(Context context, int index) {
        switch (index) {
            case 1:
                return MusicSetListFragment.newInstance(-4);
            case 2:
                return MusicSetListFragment.newInstance(-5);
            case 3:
                return MusicSetListFragment.newInstance(-8);
            default:
                MusicSet defaultMusicSet = MusicSetUtil.getDefaultMusicSet(context);
                return MusicListFragment.newInstance(defaultMusicSet);
        }
    }

    /**
     * Tab ids 0 to 3 are all visible, in id order.
     */
    private static List defaultTabList() {
        List tabs = new ArrayList(4);
        for (int i = 0; i < 4; i++) {
            tabs.add(new TabChild(i, true));
        }
        return tabs;
    }

    public static List loadTabList() {
        // Stored as "id,show;id,show;..." with show being 0 or 1
        String tabs = AppSettings.getInstance().getTabListString();
        if (tabs == null) return defaultTabList();
        // An empty saved string splits into one empty entry. That entry has one field, not two, so
        // it falls back to the defaults below.
        String[] tabChildren = tabs.split(";");
        if (tabChildren.length == 0) return defaultTabList();
        List list = new ArrayList<>();
        for (String child : tabChildren) {
            String[] children = child.split(",");
            // A single bad entry discards the whole saved list, not just that entry. Example:
            // "0,1;1,0;2,1;3,1" gives four tabs with id 1 hidden, but "0,1;1" falls back to the
            // defaults.
            if (children.length != 2) return defaultTabList();
            try {
                int tabId = Integer.parseInt(children[0]);
                // Any number other than 0 counts as visible.
                boolean visible = Integer.parseInt(children[1]) != 0;
                list.add(new TabChild(tabId, visible));
            } catch (NumberFormatException e) {
                if (DebugConfig.DEBUG) e.printStackTrace();
                return defaultTabList();
            }
        }
        return list;
    }

    public static void saveTabList(List list) {
        // Only lists of exactly four tabs are written, while loadTabList accepts any count of
        // well-formed entries.
        if (list == null || list.size() != 4) {
            if (DebugConfig.DEBUG) {
                Log.e("MainTabHelper", "saveTabList failed!");
            }
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            TabChild tabChild = (TabChild) list.get(i);
            builder.append(tabChild.tabId).append(",").append(tabChild.visible ? 1 : 0);
            // No separator follows the last entry, which matches the split in loadTabList.
            if (i != list.size() - 1) {
                builder.append(";");
            }
        }
        AppSettings.getInstance().setTabListString(builder.toString());
    }

    public static int countVisibleTabs(List list) {
        int count = 0;
        for (Object o : list) {
            TabChild tabChild = (TabChild) o;
            if (tabChild.visible) {
                count++;
            }
        }
        return count;
    }

    /**
     * index counts visible tabs only. Example: with tab 1 hidden, index 1 gives tab id 2. An index
     * past the last visible tab gives 0.
     */
    public static int getTabIdAt(List list, int index) {
        int visibleIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            TabChild tabChild = (TabChild) list.get(i);
            if (!tabChild.visible) continue;
            if (index == visibleIndex) {
                return tabChild.tabId;
            }
            visibleIndex++;
        }
        return 0;
    }

    public static void setCurrentVisibleTab(List list, int index) {
        TabChild currentTabChild = null;
        if (list != null) {
            int visibleIndex = 0;
            for (Object o : list) {
                TabChild tabChild = (TabChild) o;
                if (!tabChild.visible) continue;
                if (visibleIndex == index) {
                    currentTabChild = tabChild;
                    break;
                }
                visibleIndex++;
            }
        }
        // The stored tab changes only when ListUtils does not report index out of range for the
        // list, a visible tab sits at that visible position, and its id differs from the stored
        // one.
        if (!ListUtils.isOutOfRange(list, index)
                && currentTabChild != null
                && currentTabChild.tabId != AppSettings.getInstance().getCurrentTab()) {
            AppSettings.getInstance().setCurrentTab(currentTabChild.tabId);
        }
    }

    /**
     * Returns the position in the full list, hidden tabs included, of the stored current tab when
     * that tab is visible. If the stored tab is hidden or absent, it returns 0.
     */
    public static int findCurrentTabIndex(List list) {
        int currentTab = AppSettings.getInstance().getCurrentTab();
        for (int i = 0; i < list.size(); i++) {
            TabChild tabChild = (TabChild) list.get(i);
            if (tabChild.tabId != currentTab) continue;
            if (tabChild.visible) {
                return i;
            } else {
                break;
            }
        }
        return 0;
    }

    /**
     * Titles follow tab ids 0 to 3 and are joined with ", ", with no separator after the last.
     */
    public static String tabTitles() {
        Application application = ActivityStackManager.getInstance().getApplication();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            builder.append(tabTitle(application, i, false));
            if (i != 3) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    public static String tabTitle(Context context, int index, boolean isUpperCase) {
        String title;
        switch (index) {
            case 1:
                title = context.getString(R.string.artists);
                break;
            case 2:
                title = context.getString(R.string.albums);
                break;
            case 3:
                title = context.getString(R.string.genres);
                break;
            default:
                title = context.getString(R.string.tracks);
                break;
        }
        // Upper-casing uses the default locale of String.toUpperCase().
        return isUpperCase ? title.toUpperCase() : title;
    }
}
