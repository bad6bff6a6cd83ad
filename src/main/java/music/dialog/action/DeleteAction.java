/*
 * Confirms and carries out deleting songs, either from the library database only or also from
 * device storage. onConfirm gathers the target songs from a single song, from a whole set (loaded
 * on a background thread) or from a list. It uses deleteFromStorage when the directory flag is set
 * or the dialog's extra checkbox is ticked, and deleteFromLibrary otherwise. Both paths remove the
 * songs from the AudioController and then update the host activity according to its type.
 */
package music.dialog.action;

import android.app.Activity;
import android.content.Context;

import deleter.FileDeleter;

import deleter.TreeNode;

import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import files.MusicFileOps;

import files.MusicNode;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import data.BackgroundExecutor;
import util.ListUtils;
import util.MainHandler;
import util.ToastUtil;

import ui.dialog.CommonDialog;

import player.control.AudioController;

import data.MusicDataManager;

/*
删除类型：
1.从资料库中删除音乐
2.删除器件中的音乐文件
 */

public class DeleteAction extends MusicAction {

    /**
     * Set by MusicAction.create when the set id is -16. It forces storage deletion, switches the
     * title to directory_delete and keeps the extra checkbox hidden.
     */
    private boolean directory;

    public DeleteAction(ActionData data, boolean directory) {
        super(data);
        this.directory = directory;
    }

    /**
     * Passes the files to MusicFileOps.deleteFiles with two callbacks. The lambda receives the
     * deleted tree nodes, marks each song with delete state 2 and removes those songs from the
     * database. deleteCallback reports the result to the user.
     */
    private void deleteFromStorage(final Activity activity, final List<Music> musics) {
        FileDeleter.DeleteCallback deleteCallback = new FileDeleter.DeleteCallback() {

            @Override
            public void onDeleted(List<TreeNode> decoder, int deleteSize) {
                // Any positive count counts as success. With a count of zero only the failure
                // toast is shown, and the player and the screen are left as they were.
                boolean success = deleteSize > 0;
                ToastUtil.show(activity, success ? R.string.delete_success : R.string.delete_failed);
                if (!success) {
                    return;
                }
                AudioController.getInstance().removeMusics(musics);
                // Each known editing screen reacts in its own way: ActivityEdit clears its
                // selection, ActivityMusicSetEdit drops the selected rows, and
                // ActivityDuplicatedFinder rescans. Other activities get no update here.
                if (activity instanceof ActivityEdit) {
                    ((ActivityEdit) activity).clearSelection();
                } else if (activity instanceof ActivityMusicSetEdit) {
                    ((ActivityMusicSetEdit) activity).removeSelectedItems();
                } else if (activity instanceof ActivityDuplicatedFinder) {
                    ((ActivityDuplicatedFinder) activity).startScan();
                }
            }
        };
        MusicFileOps.deleteFiles(musics, nodes -> {
            List<Music> list = new ArrayList<>();
            for (TreeNode node : nodes) {
                // The data of each node is cast to MusicNode to reach its song.
                Music music = ((MusicNode) node.getData()).getMusic();
                music.setDeleteState(2);
                list.add(music);
            }
            MusicDataManager.getInstance().deleteMusics(list);
        }, deleteCallback);
    }

    /**
     * Marks every song with delete state 0 and deletes the rows on a background thread. It then
     * dismisses the dialogs, shows the success toast and updates the player and the screen on the
     * main thread. This path has no failure branch.
     */
    private void deleteFromLibrary(final Activity activity, final List<Music> musics) {
        showWaiting(activity);
        for (Music music : musics) {
            music.setDeleteState(0);
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MusicDataManager.getInstance().deleteMusics(musics);
                MainHandler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        notifyChanged();
                        ToastUtil.show(activity, R.string.delete_success);
                        AudioController.getInstance().removeMusics(musics);
                        if (activity instanceof ActivityEdit) {
                            ((ActivityEdit) activity).clearSelection();
                        } else if (activity instanceof ActivityMusicSetEdit) {
                            ((ActivityMusicSetEdit) activity).removeSelectedItems();
                        } else if (activity instanceof ActivityDuplicatedFinder) {
                            ((ActivityDuplicatedFinder) activity).startScan();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        Context context = dialog.getHostActivity();
        // Message precedence is a single song first, then a set, then the list. For the list, a
        // size of 1 shows that song's title and any other size shows the count; for example, 3
        // songs gives delete_x_songs with 3.
        if (data.getMusic() != null) {
            dialog.setMessage(context.getString(R.string.delete_file_tip, data.getMusic().getTitle()));
        } else if (data.getMusicSet() != null) {
            dialog.setMessage(context.getString(R.string.dlg_delete_album_tip, data.getMusicSet().getName()));
        } else {
            List<Music> musicList = data.getMusicList();
            if (musicList.size() == 1) {
                dialog.setMessage(dialog.getString(R.string.delete_file_tip, musicList.get(0).getTitle()));
            } else {
                dialog.setMessage(dialog.getString(R.string.delete_x_songs, musicList.size()));
            }
        }
        if (!directory) {
            dialog.setTitle(R.string.delete);
        } else {
            dialog.setTitle(R.string.directory_delete);
        }
        // Only non-directory deletes show the extra checkbox. It starts selected, so files are
        // deleted from storage unless the user unticks it.
        if (!directory) {
            dialog.setExtraVisible(true);
            dialog.getExtraSelectView().setSelected(true);
        }
        dialog.setOkButtonText(R.string.delete);
    }

    @Override
    public void onDialogCancel(CommonDialog dialog) {
    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        if (data.getSongs() != null) {
            return;
        }
        // The checkbox state is still read from the view after dismiss; directory deletes ignore
        // it.
        final boolean destroy = directory || dialog.getExtraSelectView().isSelected();
        List<Music> musics;
        if (data.getMusic() != null) {
            musics = ListUtils.toList(data.getMusic());
        } else if (data.getMusicSet() != null) {
            // The set's songs are loaded off the main thread, and the deletion starts back on the
            // main thread. The return skips the shared code below, because the list exists only
            // inside this callback.
            BackgroundExecutor.execute(() -> {
                List<Music> list = MusicDataManager.getInstance().getMusicsOfSet(data.getMusicSet());
                MainHandler.getInstance().execute(() -> {
                    if (destroy) {
                        deleteFromStorage(dialog.getHostActivity(), list);
                        // Storage deletion finishes asynchronously, so the host activity is cast
                        // to BaseActivity and refreshed 100 ms later. The check skips this when
                        // the dialog no longer has a host.
                        MainHandler.getInstance().executeDelayed(() -> {
                            if (dialog != null && dialog.getHostActivity() != null) {
                                ((BaseActivity) dialog.getHostActivity()).refresh();
                            }
                        }, 100);
                    } else {
                        deleteFromLibrary(dialog.getHostActivity(), list);
                    }
                });
            });
            return;
        } else {
            musics = data.getMusicList();
        }
        if (destroy) {
            deleteFromStorage(dialog.getHostActivity(), musics);
            // Same delayed refresh of the host activity as in the set branch above.
            MainHandler.getInstance().executeDelayed(() -> {
                if (dialog != null && dialog.getHostActivity() != null) {
                    ((BaseActivity) dialog.getHostActivity()).refresh();
                }
            }, 100);
        } else {
            deleteFromLibrary(dialog.getHostActivity(), musics);
        }
    }
}
