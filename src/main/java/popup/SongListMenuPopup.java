/*
 * Offers a menu for a list of music sets of one type. It always offers select, adds view-as and
 * sort for types -5, -4 and -8, and offers only sort for type -6. A click dismisses the popup and
 * then opens the edit screen or a follow-up popup on the same anchor.
 */
package popup;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import basepopup.BasePopup;
import basepopup.PopupItem;

import media.music.musicplayer.R;

public class SongListMenuPopup extends BasePopup {

    private int type;
    private List musicSets;

    public SongListMenuPopup(BaseActivity activity, int type, List musicSets) {
        super(activity, false);
        this.type = type;
        this.musicSets = musicSets;
        init();
    }

    @Override
    protected List createItems() {
        List list = new ArrayList();
        list.add(PopupItem.create(R.string.select));
        // Any type other than these four gets only the select entry.
        if (type == -5 || type == -4 || type == -8) {
            list.add(PopupItem.createWithArrow(R.string.view_as));
            list.add(PopupItem.createWithArrow(R.string.sort_by));
        } else if (type == -6) {
            list.add(PopupItem.createWithArrow(R.string.sort_by));
        }
        return list;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        if (item.getTitleRes() == R.string.select) {
            // The type and the caller's set list go to the edit screen, along with null and 0.
            ActivityMusicSetEdit.startEdit(activity, type, musicSets, null, 0);
        } else if (item.getTitleRes() == R.string.view_as) {
            new ViewModePopup((BaseActivity) activity, type).show(anchorView);
        } else if (item.getTitleRes() == R.string.sort_by) {
            // Sorting opens MusicSetSortPopup with this type and true, on the same anchorView.
            new MusicSetSortPopup((BaseActivity) activity, type, true).show(anchorView);
        }
    }
}
