/*
 * Lets the user pick the sort order for one music set. createItems reads the stored sort key and
 * reverse flag from AppSettings and checks the matching entry. Both values are keyed by the set's
 * id and by whether the host is ActivityMusicSelect. onItemClick maps the chosen entry back to a
 * key string, and applySort stores it and then refreshes the order. An optional header row tops
 * the list. The anchored mode drops the popup straight down from the anchor instead of using the
 * base placement.
 */
package popup;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import basepopup.BasePopup;
import basepopup.PopupItem;

import media.music.musicplayer.R;

import util.ActivityStackManager;
import util.DensityUtils;
import util.ToastUtil;

import data.BackgroundExecutor;
import data.MusicDataManager;

import helper.AppSettings;

import player.control.AudioController;

import theme.ThemeSkin;

public class SortMenuPopup extends BasePopup implements AdapterView.OnItemClickListener {
    private final MusicSet musicSet;
    private final boolean showHeader;
    private final boolean anchored;

    /**
     * The two shorter constructors default to showing the header and to non-anchored placement.
     */
    public SortMenuPopup(BaseActivity activity, MusicSet musicSet) {
        this(activity, musicSet, true);
    }

    public SortMenuPopup(BaseActivity activity, MusicSet musicSet, boolean showHeader) {
        this(activity, musicSet, showHeader, false);
    }

    public SortMenuPopup(BaseActivity activity, MusicSet musicSet, boolean showHeader, boolean anchored) {
        super(activity, false);
        this.musicSet = musicSet;
        this.showHeader = showHeader;
        this.anchored = anchored;
        init();
    }

    @Override
    protected void bindItem(TextView itemText, PopupItem items, ThemeSkin skin) {
        itemText.setText(items.getTitle(activity));
        if (items.isHeader()) {
            // A header row is dimmed to alpha 153 of 255 and set to 14sp. Normal rows use the full
            // text color at 15sp.
            itemText.setTextColor(ColorUtils.setAlphaComponent(skin.getTextColor(), 153));
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        } else {
            itemText.setTextColor(skin.getTextColor());
            itemText.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        }
    }

    @Override
    protected List createItems() {
        // listSong selects which group of stored settings is used. onItemClick recomputes it the
        // same way, so reads and writes hit the same slot.
        boolean listSong = activity instanceof ActivityMusicSelect;
        String sort = AppSettings.getInstance().getSortKey(musicSet.getId(), listSong);
        boolean reverse = AppSettings.getInstance().isSortReverse(musicSet.getId(), listSong);
        ArrayList list = new ArrayList();
        if (showHeader) {
            list.add(PopupItem.createHeader(R.string.sort_by));
        }
        // Only id -5 offers the default track order. Artist is hidden for -4, album for -5, and
        // folder for -6.
        if (musicSet.getId() == -5) {
            list.add(PopupItem.createChecked(R.string.sort_default, "track".equals(sort)));
        }
        // Both title entries share the key "title" and differ only by the reverse flag. For
        // example, key "title" with reverse true checks only the reversed entry.
        list.add(PopupItem.createChecked(R.string.sort_title, "title".equals(sort) && !reverse));
        list.add(PopupItem.createChecked(R.string.sort_title_reverse, "title".equals(sort) && reverse));
        // These entries are checked on the key alone, so the reverse flag never affects their
        // check mark.
        list.add(PopupItem.createChecked(R.string.sort_year, "year".equals(sort)));
        if (musicSet.getId() != -4)
            list.add(PopupItem.createChecked(R.string.sort_artist, "artist".equals(sort)));
        if (musicSet.getId() != -5)
            list.add(PopupItem.createChecked(R.string.sort_album, "album".equals(sort)));
        if (musicSet.getId() != -6)
            list.add(PopupItem.createChecked(R.string.sort_folder, "folder_name".equals(sort)));
        list.add(PopupItem.createChecked(R.string.sort_add_time, "date".equals(sort)));
        list.add(PopupItem.createChecked(R.string.sort_size, "size".equals(sort)));
        list.add(PopupItem.createChecked(R.string.sort_duration, "duration".equals(sort)));
        // Random order is stored under the key "sort", which applySort treats as a request to
        // reshuffle.
        list.add(PopupItem.createChecked(R.string.sort_random, "sort".equals(sort)));
        // Reverse is a plain action with no check mark. Choosing it toggles the stored flag.
        list.add(PopupItem.create(R.string.sort_reverse));
        return list;
    }

    @Override
    protected int getItemWidth(Context context) {
        return DensityUtils.dp2px(context, 40.0f);
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        int titleID = item.getTitleRes();
        boolean listSong = activity instanceof ActivityMusicSelect;
        if (titleID == R.string.sort_default) {
            // The id is checked again, so the default entry changes nothing for a set other than
            // -5.
            if (musicSet.getId() == -5) {
                applySort("track", false, musicSet, listSong);
            }
        } else if (titleID == R.string.sort_title) {
            applySort("title", false, musicSet, listSong);
        } else if (titleID == R.string.sort_title_reverse) {
            applySort("title", true, musicSet, listSong);
        } else if (titleID == R.string.sort_year) {
            applySort("year", false, musicSet, listSong);
        } else if (titleID == R.string.sort_artist) {
            applySort("artist", false, musicSet, listSong);
        } else if (titleID == R.string.sort_album) {
            applySort("album", false, musicSet, listSong);
        } else if (titleID == R.string.sort_folder) {
            applySort("folder_name", false, musicSet, listSong);
        } else if (titleID == R.string.sort_add_time) {
            applySort("date", false, musicSet, listSong);
        } else if (titleID == R.string.sort_size) {
            applySort("size", false, musicSet, listSong);
        } else if (titleID == R.string.sort_duration) {
            applySort("duration", false, musicSet, listSong);
        } else if (titleID == R.string.sort_random) {
            applySort("sort", false, musicSet, listSong);
        } else if (titleID == R.string.sort_reverse) {
            // A null key leaves the stored key as it is, and the current reverse flag is inverted.
            // For example, false becomes true.
            applySort(null, !AppSettings.getInstance().isSortReverse(musicSet.getId(), listSong), musicSet, listSong);
        }
    }

    @Override
    protected void showAt(View anchor) {
        if (anchored) {
            popupWindow.showAsDropDown(anchor);
        } else {
            super.showAt(anchor);
        }
    }

    /**
     * Stores the chosen sort settings and then refreshes the set's order in one of three ways,
     * depending on the key and the set's id.
     */
    private static void applySort(String sortName, boolean reverse, MusicSet musicSet, boolean listSong) {
        if (sortName != null)
            AppSettings.getInstance().setSortKey(musicSet.getId(), sortName, listSong);
        // Reverse is always written, so picking any keyed entry other than the reversed title
        // clears it. For example, reverse true followed by picking year leaves reverse false.
        AppSettings.getInstance().setSortReverse(musicSet.getId(), reverse, listSong);
        if ("sort".equals(sortName)) {
            BackgroundExecutor.execute(() -> {
                // A successful shuffle notifies listeners. A failed one toasts list_is_empty on
                // whichever activity is on top of the stack.
                if (MusicDataManager.getInstance().shuffleMusicOrder(musicSet.getId()))
                    AudioController.getInstance().notifyPlayListChanged();
                else
                    ToastUtil.showToast(ActivityStackManager.getInstance().getTopActivity(), R.string.list_is_empty);
            });
        } else if (musicSet.getId() > 0) {
            // For positive ids, the set's songs are reloaded and that order is saved under the id
            // on a background thread, and then listeners are notified.
            BackgroundExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    ArrayList<Music> datas = MusicDataManager.getInstance().loadMusicList(musicSet);
                    MusicDataManager.getInstance().saveMusicOrder(datas, musicSet.getId());
                    AudioController.getInstance().notifyPlayListChanged();
                }
            });
        } else {
            // For other ids nothing is reloaded or saved, and listeners are notified immediately
            // on the calling thread.
            AudioController.getInstance().notifyPlayListChanged();
        }
    }
}
