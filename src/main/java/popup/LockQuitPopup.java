/*
 * Offers two actions on a lock-screen activity. One opens the activity's turn-off dialog. The
 * other quits through QuitHelper, whose callback runs a new ExitTask.
 */
package popup;

import com.prisario.music.activity.BaseLockActivity;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import basepopup.BasePopup;
import basepopup.PopupItem;

import exit.ExitTask;

import media.music.musicplayer.R;

import helper.QuitHelper;

public class LockQuitPopup extends BasePopup {

    public LockQuitPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List createItems() {
        List list = new ArrayList(2);
        list.add(PopupItem.create(R.string.lock_dialog_title));
        list.add(PopupItem.create(R.string.adv_quit));
        return list;
    }

    @Override
    protected void onItemClick(PopupItem items) {
        dismiss();
        // This branch casts the host to BaseLockActivity, so a host of any other BaseActivity type
        // throws ClassCastException here.
        if (items.getTitleRes() == R.string.lock_dialog_title) {
            ((BaseLockActivity) activity).showTurnOffDialog();
        } else if (items.getTitleRes() == R.string.adv_quit) {
            QuitHelper.quit(activity, () -> new ExitTask().execute());
        }
    }
}
