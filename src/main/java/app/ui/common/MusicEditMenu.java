/*
 * Drives the action bar of a music edit screen for one MusicSet. refreshMenuViews builds the
 * action list for the set's id and binds it to the container's children; the "more" entry opens a
 * popup with the remaining actions. performMenuAction runs the chosen action on the activity's
 * current selection, first turning it into a list through collectMusics. Actions that change
 * stored data or share files check permission first, and the slow ones run on BackgroundExecutor.
 */
package app.ui.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import music.dialog.action.ActionData;
import ui.dialog.CommonDialog;
import popup.ItemListPopup;
import loading.LoadingDialogs;
import dialog.BaseDialog;

import listener.ItemClickListener;

import menu.MenuItemData;

import media.music.musicplayer.R;

import util.PermissionUtil;
import util.ToastUtil;

import util.ColorStateUtil;

import data.BackgroundExecutor;
import data.MusicDataManager;

import helper.MusicSetHelper;

import player.control.AudioController;

public class MusicEditMenu implements ItemClickListener {
    private final ActivityEdit activity;
    private final MusicSet musicSet;
    private final ViewGroup container;
    /**
     * Null until refreshMenuViews runs, and "more" reads it. Item order matters, because
     * everything from index 5 on goes to the popup.
     */
    private List menuItems;

    public MusicEditMenu(ActivityEdit activity, MusicSet musicSet, ViewGroup container) {
        this.activity = activity;
        this.musicSet = musicSet;
        this.container = container;
    }

    private List buildMenuItems() {
        List list = new ArrayList<>();
        // Set id 1 gets five actions and set id -9 gets seven. All other sets get eight, and their
        // fifth item is "more". Example: set id 3 gets remove_from_list and set id -4 gets delete.
        if (musicSet.getId() == 1) {
            list.add(MenuItemData.of(R.string.operation_play).withIcon(R.drawable.vector_edit_play));
            list.add(MenuItemData.of(R.string.add_to).withIcon(R.drawable.vector_editor_add));
            list.add(MenuItemData.of(R.string.operation_enqueue).withIcon(R.drawable.vector_editor_enqueue));
            list.add(MenuItemData.of(R.string.remove).withIcon(R.drawable.vector_editor_remove));
            list.add(MenuItemData.of(R.string.share).withIcon(R.drawable.vector_editor_share));
        } else if (musicSet.getId() == -9) {
            list.add(MenuItemData.of(R.string.play_next_2).withIcon(R.drawable.vector_editor_play_next));
            list.add(MenuItemData.of(R.string.add_to).withIcon(R.drawable.vector_editor_add));
            list.add(MenuItemData.of(R.string.remove).withIcon(R.drawable.vector_editor_remove));
            list.add(MenuItemData.of(R.string.add_to_favourite_2).withIcon(R.drawable.vector_editor_favorite));
            list.add(MenuItemData.of(R.string.more).withIcon(R.drawable.vector_more));
            list.add(MenuItemData.of(R.string.hide_music));
            list.add(MenuItemData.of(R.string.delete));
        } else {
            list.add(MenuItemData.of(R.string.operation_play).withIcon(R.drawable.vector_edit_play));
            list.add(MenuItemData.of(R.string.add_to).withIcon(R.drawable.vector_editor_add));
            list.add(MenuItemData.of(R.string.operation_enqueue).withIcon(R.drawable.vector_editor_enqueue));
            list.add(MenuItemData.of(R.string.add_to_favourite_2).withIcon(R.drawable.vector_editor_favorite));
            list.add(MenuItemData.of(R.string.more).withIcon(R.drawable.vector_more));
            // Only ids -11, -2 and positive ids offer removal from the list; every other id offers
            // delete.
            if (musicSet.getId() == -11 || musicSet.getId() == -2 || musicSet.getId() > 0) {
                list.add(MenuItemData.of(R.string.remove_from_list));
            } else {
                list.add(MenuItemData.of(R.string.delete));
            }
            list.add(MenuItemData.of(R.string.hide_music));
            list.add(MenuItemData.of(R.string.share));
        }
        return list;
    }

    // For the -9 set, entries are copied; without the flag duplicates are dropped
    private List collectMusics(Set musics, boolean flag) {
        List list = new ArrayList<>();
        if (musicSet.getId() == -9) {
            if (flag) {
                for (Object object : musics) {
                    Music music = (Music) object;
                    Music copy = music.copy();
                    copy.setState(music.getState());
                    list.add(copy);
                }
            } else {
                // Dropping duplicates relies on Music's equals and hashCode. The first occurrence
                // in the selection's iteration order is kept.
                Set hashSet = new HashSet();
                for (Object object : musics) {
                    Music music = ((Music) object).copy();
                    if (hashSet.add(music)) {
                        list.add(music);
                    }
                }
            }
        } else {
            // Other sets pass the selected objects through without copying or dropping duplicates.
            list.addAll(musics);
        }
        return list;
    }

    @Override
    public void onItemClick(Object item, View view, int position) {
        performMenuAction((MenuItemData) item, view, position);
    }

    public void performMenuAction(MenuItemData item, View view, int position) {
        int itemId = item.getId();
        // "more" is handled before the selection check, so its popup opens even when nothing is
        // selected. Popup clicks come back here through onItemClick.
        if (itemId == R.string.more) {
            new ItemListPopup(activity, menuItems.subList(5, menuItems.size()), this).show(view);
            return;
        }
        Set musics = activity.getSelectedMusics();
        // With nothing selected, no action runs; only a toast is shown.
        if (musics.isEmpty()) {
            ToastUtil.showToast(activity, R.string.select_musics_empty);
            return;
        }
        if (itemId == R.string.remove_from_list || itemId == R.string.remove) {
            // For set -9, removal goes straight to AudioController by id with no permission check
            // or dialog. Other sets need permission and confirm in a dialog that also carries the
            // set.
            if (musicSet.getId() == -9) {
                List list = collectMusics(musics, true);
                AudioController.getInstance().removeMusicsById(list);
            } else if (PermissionUtil.hasPermission()) {
                List list = collectMusics(musics, false);
                CommonDialog.newInstanceWithData(2, new ActionData().setMusicList(list).setMusicSet(musicSet)).show(activity.getSupportFragmentManager(), null);
            }
        } else if (itemId == R.string.delete) {
            if (PermissionUtil.hasPermission()) {
                List list = collectMusics(musics, false);
                CommonDialog.newInstanceWithData(1, new ActionData().setMusicList(list)).show(activity.getSupportFragmentManager(), null);
            }
        } else if (itemId == R.string.share) {
            if (PermissionUtil.hasPermission()) {
                List list = collectMusics(musics, false);
                // The empty check above means the list holds at least one entry here, so the
                // single case shares its first item.
                if (list.size() > 1) {
                    MusicSetHelper.shareMusics(activity, list);
                } else {
                    MusicSetHelper.shareMusic(activity, (Music) list.get(0));
                }
            }
        } else if (itemId == R.string.hide_music) {
            List list = collectMusics(musics, false);
            // Hiding runs off the UI thread: it marks the songs hidden, drops them from the
            // player, then refreshes colors on the activity.
            BackgroundExecutor.execute(() -> {
                MusicDataManager.getInstance().setHidden(list, true);
                AudioController.getInstance().removeMusics(list);
                ColorStateUtil.refreshColor(activity);
            });
        } else if (itemId == R.string.operation_play) {
            // The toast reports how many songs were collected before they are handed to the
            // player.
            List list = collectMusics(musics, true);
            ToastUtil.showToast(activity, activity.getString(R.string.edit_play_tips, new Object[]{Integer.valueOf(list.size())}));
            AudioController.getInstance().setMusicListWithMode(list, 0, 5);
        } else if (itemId == R.string.play_next_2) {
            List list = collectMusics(musics, true);
            AudioController.getInstance().appendMusicsToNext(list);
        } else if (itemId == R.string.add_to) {
            List list = collectMusics(musics, false);
            ActivityPlaylistSelect.startForMusics(activity, list, 1);
        } else if (itemId == R.string.operation_enqueue) {
            List list = collectMusics(musics, true);
            ToastUtil.showToast(activity, activity.getString(R.string.enqueue_msg_count, new Object[]{Integer.valueOf(list.size())}));
            AudioController.getInstance().appendMusics(list);
        } else if (itemId == R.string.add_to_favourite_2) {
            List list = collectMusics(musics, false);
            LoadingDialogs.show(activity, activity.getString(R.string.common_waiting));
            // Each song's favourite flag is set in memory whatever addToFavourite returns. On the
            // UI thread, a false result shows list_contains_music instead of succeed, and then
            // BaseDialog.dismissAll is called.
            BackgroundExecutor.execute(() -> {
                boolean succeed = MusicDataManager.getInstance().addToFavourite(list, 1);
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    ((Music) iterator.next()).setFavourite(1);
                }
                AudioController.getInstance().updateMusics(list);
                AudioController.getInstance().notifyPlayListChanged();
                activity.runOnUiThread(() -> {
                    ToastUtil.showToast(activity, succeed ? R.string.succeed : R.string.list_contains_music);
                    BaseDialog.dismissAll();
                });
            });
        }
    }

    /**
     * Rebuilds menuItems from the set's id before binding. The container must not have more
     * children than the list has items, or get(i) throws.
     */
    public void refreshMenuViews() {
        menuItems = buildMenuItems();
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewGroup frameLayout = (ViewGroup) container.getChildAt(i);
            MenuItemData menuItemData = (MenuItemData) menuItems.get(i);
            ((ImageView) frameLayout.getChildAt(0)).setImageResource(menuItemData.getIconRes());
            ((TextView) frameLayout.getChildAt(1)).setText(menuItemData.getTitle(activity));
            // Clicks from the bar pass position 0; performMenuAction does not read the position.
            frameLayout.setOnClickListener(v -> performMenuAction(menuItemData, v, 0));
        }
    }
}
