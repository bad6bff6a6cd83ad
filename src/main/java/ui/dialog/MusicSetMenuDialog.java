/*
 * Grid menu of actions for a MusicSet, whose item list depends on the set's numeric id. The set
 * travels as a parcelable under "set". Actions that need the songs go through runWithSongs, which
 * loads them on BackgroundExecutor and posts the callback to the main thread. Other actions open
 * dialogs, add a home-screen shortcut, or hide a folder in the background. The title shows the
 * set's display name and, depending on the id and on shortcut support, a share or tag-edit
 * shortcut.
 */
package ui.dialog;

import dialog.ArtworkDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import music.dialog.action.ActionData;

import app.dialog.menu.BottomMenuDialog.MenuItem2;
import app.dialog.menu.GridMenuDialog;

import player.control.AudioController;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import util.MainHandler;
import common.ResultCallback;
import util.ToastUtil;

import util.ColorStateUtil;

import data.BackgroundExecutor;
import data.MusicDataManager;

import helper.HomeScreenUtil;
import helper.MusicSetHelper;
import helper.MusicSetUtil;

import shortcut.ShortcutSupport;

public class MusicSetMenuDialog extends GridMenuDialog {
    private MusicSet set;

    /**
     * With a null set no argument Bundle is attached, yet getItems and the title code dereference
     * set.
     */
    public static MusicSetMenuDialog newInstance(MusicSet musicSet) {
        MusicSetMenuDialog fragment = new MusicSetMenuDialog();
        if (musicSet != null) {
            Bundle b = new Bundle();
            b.putParcelable("set", musicSet);
            fragment.setArguments(b);
        }
        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        set = bundle.getParcelable("set");
    }

    // Loads the songs of the set in the background; an empty set only shows a toast.
    private void runWithSongs(ResultCallback callback) {
        BackgroundExecutor.execute(() -> {
            ArrayList<Music> list = MusicDataManager.getInstance().getMusicList(set);
            if (list.isEmpty()) {
                ToastUtil.show(activity, R.string.list_is_empty);
            } else {
                // The callback runs on the main thread through MainHandler; its boolean result is
                // ignored here.
                MainHandler.get().post(() -> callback.onResult(list));
            }
        });
    }

    @Override
    protected List<MenuItem2> getItems() {
        // Worked example, id -6 with shortcut support: Play, Play next, Enqueue, Add to, Manage
        // artwork, Home screen, Hide folder, Delete. Without support, Share takes the place of
        // Home screen. For id 5: Play, Play next, Enqueue, Rename list, Manage artwork, Home
        // screen (or Add to without support), Share, Delete list. For id 1: the three play items
        // plus Home screen if supported, and Share. Ids 0 and -1 match none of the conditions and
        // get only the three play items.
        List<MenuItem2> result = new ArrayList<>();
        result.add(MenuItem2.create(R.string.operation_play, R.drawable.ic_menu_play));
        result.add(MenuItem2.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        result.add(MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        // Rename list and Delete list (further down) appear only for ids above 1.
        if (set.getId() > 1) {
            result.add(MenuItem2.create(R.string.list_rename, R.drawable.ic_menu_rename));
        }
        if (set.getId() == -5 || set.getId() == -6
                || set.getId() == -4 || set.getId() == -8
                || set.getId() == -3 || set.getId() == -2
                || set.getId() == -11) {
            result.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        }
        if (set.getId() == -5 || set.getId() == -6
                || set.getId() == -4 || set.getId() == -8
                || set.getId() > 1) {
            result.add(MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        }
        // Without shortcut support one replacement item is added instead of Home screen: Share for
        // -6, Rename for -5, -4 and -8, Add to for ids above 1. Ids -3, -2, -11 and 1 get nothing
        // here. No id receives the same item twice from these branches.
        if (set.getId() == -5 || set.getId() == -3
                || set.getId() == -2 || set.getId() == -11
                || set.getId() == -6 || set.getId() == -4
                || set.getId() == -8
                || set.getId() >= 1) {
            if (ShortcutSupport.isSupported(activity)) {
                result.add(MenuItem2.create(R.string.home_screen, R.drawable.ic_menu_home));
            } else {
                if (set.getId() == -6) {
                    result.add(MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
                } else if (set.getId() == -5 || set.getId() == -4 || set.getId() == -8) {
                    result.add(MenuItem2.create(R.string.rename, R.drawable.ic_menu_rename));
                } else if (set.getId() > 1) {
                    result.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
                }
            }
        }
        if (set.getId() == -6) {
            result.add(MenuItem2.create(R.string.dlg_hide_folder, R.drawable.ic_menu_hide_folder));
        }
        // -6 is left out here because it gets Share either from the branch above or from its title
        // icon.
        if (set.getId() == -5 || set.getId() == -4
                || set.getId() == -8
                || set.getId() > 0) {
            result.add(MenuItem2.create(R.string.share, R.drawable.ic_menu_share));
        }
        if (set.getId() > 1) {
            result.add(MenuItem2.create(R.string.list_delete, R.drawable.ic_menu_delete));
        }
        if (set.getId() == -5 || set.getId() == -6
                || set.getId() == -4 || set.getId() == -8) {
            result.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return result;
    }

    private void shareSongs() {
        runWithSongs(given -> {
            // The unchecked cast holds because runWithSongs always passes the ArrayList<Music> it
            // loaded.
            MusicSetHelper.shareMusics(activity, (ArrayList<Music>) given);
            return true;
        });
    }

    @Override
    protected void onItemClick(MenuItem2 item) {
        dismiss();
        switch (item.getTextResId()) {
            case R.string.add_to:
                runWithSongs(given -> {
                    ActivityPlaylistSelect.startForMusics(activity, (ArrayList<Music>) given, 0);
                    return true;
                });
                break;
            case R.string.share:
                shareSongs();
                break;
            case R.string.dlg_hide_folder:
                // Runs in order off the main thread: mark the folder hidden, remove its songs from
                // playback by folder path, then call ColorStateUtil.notifyChanged.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDataManager.getInstance().setFolderHidden(set, true);
                        AudioController.getInstance().removeMusicInFolder(set.getPath());
                        ColorStateUtil.notifyChanged(activity);
                    }
                });
                break;
            case R.string.delete:
            case R.string.list_delete:
                // Delete and Delete list share CommonDialog action code 3 with the set.
                CommonDialog.newInstanceWithData(3, new ActionData().setMusicSet(set)).show(getDialogFragmentManager(), null);
                break;
            case R.string.home_screen:
                HomeScreenUtil.addShortcut(activity, set);
                break;
            case R.string.dlg_manage_artwork:
                ArtworkDialog.newInstance(ArtworkRequest.create(set)).show(getDialogFragmentManager(), null);
                break;
            case R.string.list_rename:
            case R.string.rename:
                // Rename and Rename list both open PlaylistDialog for the set with mode 1.
                PlaylistDialog.newInstance(set, 1).show(getDialogFragmentManager(), null);
                break;
            case R.string.play_next_2:
                runWithSongs(given -> {
                    AudioController.getInstance().appendMusicsToNext((ArrayList<Music>) given);
                    return true;
                });
                break;
            case R.string.operation_play:
                runWithSongs(given -> {
                    AudioController.getInstance().setMusicListWithMode((ArrayList<Music>) given, 0, 5);
                    return true;
                });
                break;
            case R.string.operation_enqueue:
                runWithSongs(given -> {
                    AudioController.getInstance().appendMusics((ArrayList<Music>) given);
                    return true;
                });
                break;
        }
    }

    @Override
    protected void onTitleViewsCreated(View itemView, TextView titleText, ImageView iconView) {
        titleText.setText(MusicSetUtil.getDisplayName(set));
        // With shortcut support a folder (-6) has no Share item in the grid, so this title icon is
        // its only share route. Without support the icon stays unset and the grid has Share
        // instead.
        if (set.getId() == -6) {
            if (ShortcutSupport.isSupported(activity)) {
                iconView.setImageResource(R.drawable.ic_menu_share_2);
                iconView.setVisibility(View.VISIBLE);
                View.OnClickListener clickListener = v -> {
                    dismiss();
                    shareSongs();
                };
                iconView.setOnClickListener(clickListener);
                titleText.setOnClickListener(clickListener);
            }
        } else {
            // For any other id the icon opens tag editing, but only when
            // MusicSetUtil.isTagEditable allows it.
            if (MusicSetUtil.isTagEditable(set)) {
                iconView.setImageResource(R.drawable.ic_menu_edit_tags);
                iconView.setVisibility(View.VISIBLE);
                View.OnClickListener clickListener = v -> {
                    dismiss();
                    ActivityEditTags.start(activity, set);
                };
                iconView.setOnClickListener(clickListener);
                titleText.setOnClickListener(clickListener);
            }
        }
    }
}
