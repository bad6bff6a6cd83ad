/*
 * Builds the overflow menu for a single music set and carries out the chosen entry. createItems
 * decides which entries appear from the set's id, comparing it with fixed negative ids and with
 * ids above 1. onItemClick dismisses the popup and then branches on the item's title resource.
 * Actions that need the set's songs load them on BackgroundExecutor and post back through
 * ThreadDispatcher before they touch AudioController, toasts or activities. Dialog actions are
 * shown through the activity's dialog fragment manager.
 */
package popup;

import android.text.TextUtils;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.util.ArrayList;
import java.util.List;

import basepopup.BasePopup;
import basepopup.PopupItem;

import media.music.musicplayer.R;

import util.PermissionUtil;
import util.ThreadDispatcher;
import util.ToastUtil;

import data.BackgroundExecutor;
import data.MusicDataManager;

import dialog.ArtworkDialog;
import ui.dialog.CommonDialog;
import ui.dialog.PlaylistDialog;

import helper.HomeScreenUtil;
import helper.MusicSetHelper;

import shortcut.ShortcutSupport;

import player.control.AudioController;

import music.dialog.action.ActionData;

public class MusicSetMenuPopup extends BasePopup {
    private MusicSet musicSet;

    public MusicSetMenuPopup(BaseActivity activity, MusicSet musicSet) {
        super(activity, false);
        this.musicSet = musicSet;
        init();
    }

    @Override
    protected List createItems() {
        List list = new ArrayList();
        list.add(PopupItem.create(R.string.select));
        list.add(PopupItem.create(R.string.shuffle_all));
        // Id -1 loses play next, add to queue, add to list and add to home screen. The same check
        // is repeated below for each of these.
        boolean canPlayNext = musicSet.getId() != -1;
        if (canPlayNext) {
            list.add(PopupItem.create(R.string.play_next));
        }
        // Ids -2 and -11 get no sort entry. createWithArrow marks the entry that opens the
        // follow-up SortMenuPopup.
        if (musicSet.getId() != -2 && musicSet.getId() != -11) {
            list.add(PopupItem.createWithArrow(R.string.sort_by));
        }
        // Rename is offered for ids -5, -4 and -8 and for any id above 1. Ids such as 1, 0 or -1
        // get no rename.
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() > 1) {
            list.add(PopupItem.create(R.string.rename));
        }
        // Artwork management is limited to ids -5, -4, -8 and -6.
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8 || musicSet.getId() == -6) {
            list.add(PopupItem.create(R.string.dlg_manage_artwork));
        }
        if (musicSet.getId() != -1) {
            list.add(PopupItem.create(R.string.add_to_queue));
        }
        if (musicSet.getId() != -1) {
            list.add(PopupItem.create(R.string.add_to_list));
        }
        // The home-screen entry needs both an id other than -1 and shortcut support on this
        // device.
        if (canPlayNext && ShortcutSupport.isSupported(activity)) {
            list.add(PopupItem.create(R.string.add_to_home_screen));
        }
        // The clear entry appears only when the helper returns a non-empty label, and that label
        // becomes the item's summary.
        String clearHint = MusicSetHelper.getClearLabel(activity, musicSet);
        if (!TextUtils.isEmpty(clearHint)) {
            list.add(PopupItem.create(R.string.clear).setSummary(clearHint));
        }
        // Delete is offered only for ids above 1, the same range that enables rename.
        if (musicSet.getId() > 1) {
            list.add(PopupItem.create(R.string.list_delete));
        }
        return list;
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        int titleRes = item.getTitleRes();
        if (titleRes == R.string.select) {
            if (musicSet == null) {
                ToastUtil.showToast(activity, R.string.list_is_empty);
                return;
            }
            ActivityEdit.start(activity, musicSet, null, 0);
        } else if (titleRes == R.string.shuffle_all) {
            // The song list is loaded off the main thread. The set and its list are then handed to
            // AudioController on the main thread.
            BackgroundExecutor.execute(() -> {
                ArrayList musics = MusicDataManager.getInstance().getMusicList(musicSet);
                ThreadDispatcher.getInstance().runOnMainThread(() -> AudioController.getInstance().playMusicSetOrList(musicSet, musics));
            });
        } else if (titleRes == R.string.play_next) {
            BackgroundExecutor.execute(() -> {
                ArrayList musics = MusicDataManager.getInstance().getMusicList(musicSet);
                ThreadDispatcher.getInstance().runOnMainThread(() -> AudioController.getInstance().appendMusicsToNext(musics));
            });
        } else if (titleRes == R.string.sort_by) {
            // The sort popup reuses this popup's anchorView, so it appears where this menu was.
            new SortMenuPopup((BaseActivity) activity, musicSet).show(anchorView);
        } else if (titleRes == R.string.list_delete) {
            // Delete passes 3 and clear passes 4 as the first argument, each with the set wrapped
            // in ActionData.
            CommonDialog.newInstanceWithData(3, new ActionData().setMusicSet(musicSet))
                    .show(((BaseActivity) activity).getDialogFragmentManager(), null);
        } else if (titleRes == R.string.dlg_manage_artwork) {
            ArtworkDialog.newInstance(ArtworkRequest.fromMusicSet(musicSet)).show(((BaseActivity) activity).getDialogFragmentManager(), null);
        } else if (titleRes == R.string.rename) {
            PlaylistDialog.newEditInstance(musicSet, 1).show(((BaseActivity) activity).getDialogFragmentManager(), null);
        } else if (titleRes == R.string.add_to_queue) {
            BackgroundExecutor.execute(() -> {
                ArrayList musics = MusicDataManager.getInstance().getMusicList(musicSet);
                ThreadDispatcher.getInstance().runOnMainThread(() -> {
                    // The empty check runs on the main thread after loading. For 12 songs, the
                    // toast reads enqueue_msg_count formatted with 12, and then the songs are
                    // appended.
                    if (musics.size() == 0) {
                        ToastUtil.showToast(activity, R.string.list_is_empty);
                        return;
                    }
                    ToastUtil.showToastText(activity, ((BaseActivity) activity).getString(R.string.enqueue_msg_count, musics.size()));
                    AudioController.getInstance().appendMusics(musics);
                });
            });
        } else if (titleRes == R.string.add_to_list) {
            // If the permission check fails, this returns before any loading, without showing a
            // toast here.
            if (!PermissionUtil.checkPermission()) {
                return;
            }
            BackgroundExecutor.execute(() -> {
                ArrayList musics = MusicDataManager.getInstance().getMusicList(musicSet);
                ThreadDispatcher.getInstance().runOnMainThread(() -> {
                    if (musics.size() == 0) {
                        ToastUtil.showToast(activity, R.string.list_is_empty);
                        return;
                    }
                    ActivityPlaylistSelect.startForMusics(activity, musics, 0);
                });
            });
        } else if (titleRes == R.string.clear) {
            // Clear checks the set's stored music count instead of loading the list, so an empty
            // set toasts without opening the dialog.
            if (musicSet.getMusicCount() == 0) {
                ToastUtil.showToast(activity, R.string.list_is_empty);
                return;
            }
            CommonDialog.newInstanceWithData(4, new ActionData().setMusicSet(musicSet))
                    .show(((BaseActivity) activity).getDialogFragmentManager(), null);
        } else if (titleRes == R.string.add_to_home_screen) {
            HomeScreenUtil.addToHomeScreen(activity, musicSet);
        }
    }
}
