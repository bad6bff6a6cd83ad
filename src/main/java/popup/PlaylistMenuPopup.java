/*
 * Offers a menu for the playlist screen: select, sort, backup, recovery and deleting empty
 * playlists. The constructor copies the caller's list into its own list, so later changes to the
 * caller's list do not alter what select passes to ActivityPlaylistEdit. onItemClick dismisses
 * first and then branches on the item's title resource. Deleting empty playlists runs on
 * BackgroundExecutor and toasts the outcome.
 */
package popup;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import basepopup.BasePopup;
import basepopup.PopupItem;

import media.music.musicplayer.R;

import util.ToastUtil;

import data.BackgroundExecutor;
import data.MusicDataManager;

import ui.dialog.RecoveryListDialog;
import ui.dialog.PlaylistDialog;

import player.control.AudioController;

import backup.PlaylistBackupManager;

public class PlaylistMenuPopup extends BasePopup {
    /**
     * The field is final and filled once in the constructor, which is why it is cleared and then
     * refilled with addAll.
     */
    private final List musicSets = new ArrayList();

    public PlaylistMenuPopup(BaseActivity activity, List list) {
        super(activity, true);
        this.musicSets.clear();
        this.musicSets.addAll(list);
    }

    @Override
    protected List createItems() {
        List list = new ArrayList();
        list.add(PopupItem.create(R.string.select));
        list.add(PopupItem.createWithArrow(R.string.sort_by));
        list.add(PopupItem.create(R.string.list_backup));
        list.add(PopupItem.create(R.string.list_recovery));
        list.add(PopupItem.create(R.string.list_delete_empty));
        return list;
    }

    @Override
    protected void onItemClick(PopupItem items) {
        dismiss();
        if (items.getTitleRes() == R.string.select) {
            ActivityPlaylistEdit.launch(this.activity, this.musicSets);
        } else if (items.getTitleRes() == R.string.sort_by) {
            // The sort popup is opened with type 1 and true, anchored to this popup's anchorView.
            new MusicSetSortPopup((BaseActivity) this.activity, 1, true).show(this.anchorView);
        } else if (items.getTitleRes() == R.string.new_list) {
            PlaylistDialog.newCreateInstance(0).show(((BaseActivity) this.activity).getDialogFragmentManager(), (String) null);
        } else if (items.getTitleRes() == R.string.list_backup) {
            PlaylistBackupManager.getInstance().backup();
        } else if (items.getTitleRes() == R.string.list_recovery) {
            RecoveryListDialog.newInstance().show(((BaseActivity) this.activity).getDialogFragmentManager(), (String) null);
        } else if (items.getTitleRes() == R.string.list_delete_empty) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // del records whether at least one set was deleted, and it decides which toast
                    // is shown.
                    boolean del = false;
                    MusicDataManager musicDataManager = MusicDataManager.getInstance();
                    // The scan covers every set that getMusicSets(false) returns, not only the
                    // sets this popup was built with.
                    ArrayList<MusicSet> musicSetList = musicDataManager.getMusicSets(false);
                    for (MusicSet that : musicSetList) {
                        // Only ids above 1 can be removed, so sets with id 1 or below stay even
                        // when empty. For example, sets with ids 5 (0 songs) and 7 (3 songs)
                        // delete only 5, and del becomes true.
                        if (that.getId() > 1 && that.getMusicCount() == 0) {
                            MusicDataManager.getInstance().deleteMusicSet(that);
                            del = true;
                        }
                    }
                    // After any deletion, listeners are told the playlist changed, and the early
                    // return skips the failure toast.
                    if (del) {
                        ToastUtil.showToast(PlaylistMenuPopup.this.activity, R.string.delete_success);
                        AudioController.getInstance().notifyPlayListChanged();
                        return;
                    }
                    ToastUtil.showToast(PlaylistMenuPopup.this.activity, R.string.list_delete_empty_failed);
                }
            });
        }
    }
}
