package popup;

import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import basepopup.BasePopup;
import basepopup.PopupItem;
import helper.AppSettings;
import media.music.musicplayer.R;
import player.control.AudioController;

/**
 * "View as": shows the music sets of one type as a list (view mode 0) or a grid (1). The choice
 * is stored per set type and announced with a ViewModeEvent so the open list relays itself out.
 */
public class ViewModePopup extends BasePopup {

    private final int type;

    public ViewModePopup(BaseActivity activity, int type) {
        super(activity, false);
        this.type = type;
        init();
    }

    @Override
    protected List createItems() {
        int mode = AppSettings.getInstance().getViewMode(type);
        List list = new ArrayList(3);
        list.add(PopupItem.createHeader(R.string.view_as));
        list.add(PopupItem.createChecked(R.string.view_as_list, mode == 0));
        list.add(PopupItem.createChecked(R.string.view_as_grid, mode == 1));
        return list;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        int mode = item.getTitleRes() == R.string.view_as_grid ? 1 : 0;
        if (mode != AppSettings.getInstance().getViewMode(type)) {
            AppSettings.getInstance().putInt("view_mode_" + type, mode);
            AudioController.getInstance().notifyListeners(new ViewModeEvent(type));
        }
    }

    /**
     * The view mode of the sets of this type changed.
     */
    public static class ViewModeEvent {
        private final int setId;

        public ViewModeEvent(int setId) {
            this.setId = setId;
        }

        public int getSetId() {
            return setId;
        }
    }
}
