/*
 * Confirms removal of one or more songs from a set without deleting the songs themselves.
 * setupDialog needs a set plus either a song or a list, and dismisses otherwise. onConfirm
 * performs the removal on a background thread, choosing the MusicDataManager call by set id, and
 * then dismisses the dialogs, shows a toast and notifies the player.
 */
package music.dialog.action;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.List;

import media.music.musicplayer.R;

import data.BackgroundExecutor;

import util.ListUtils;
import util.ToastUtil;

import ui.dialog.CommonDialog;

import helper.MusicSetUtil;

import player.control.AudioController;

import data.MusicDataManager;

public class RemoveFromListAction extends MusicAction {

    public RemoveFromListAction(ActionData data) {
        super(data);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        Music music = data.getMusic();
        MusicSet musicSet = data.getMusicSet();
        List<Music> musicList = data.getMusicList();
        if ((music == null && musicList == null) || musicSet == null) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getHostActivity();
        // A one-element list is worded like a single song. For example, a list of 4 shows the
        // formatted count, lowercased, in remove_songs_from_list_msg.
        if ((music == null && musicList.size() == 1)) {
            music = musicList.get(0);
        }
        if (music != null) {
            dialog.setMessage(context.getString(R.string.remove_song_from_list_msg, music.getTitle()));
        } else {
            dialog.setMessage(context.getString(R.string.remove_songs_from_list_msg,
                    MusicSetUtil.formatCount(musicList.size()).toLowerCase()));
        }
        dialog.setTitle(R.string.remove);
        dialog.setOkButtonText(R.string.remove);
    }

    @Override
    public void onDialogCancel(CommonDialog dialog) {
    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        Activity activity = dialog.getHostActivity();
        showWaiting(activity);
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MusicSet musicSet = data.getMusicSet();
                List<Music> musicList;
                // The list takes precedence over the single song here, the reverse of
                // setupDialog's order; ListUtils.toList wraps the single song.
                if (data.getMusicList() != null) {
                    musicList = data.getMusicList();
                } else {
                    musicList = ListUtils.toList(data.getMusic());
                }
                // Positive ids use removeMusicsFromSet. For id 1, each song's position is also
                // reset to 0 and the songs are pushed to AudioController.updateMusics. Ids -11 and
                // -2 have their own removal calls, and any other id changes no data but still
                // reports success.
                if (musicSet.getId() > 0) {
                    MusicDataManager.getInstance().removeMusicsFromSet(musicList, musicSet.getId());
                    if (musicSet.getId() == 1) {
                        for (Music music : musicList) {
                            music.setPosition(0);
                        }
                        AudioController.getInstance().updateMusics(musicList);
                    }
                } else if (musicSet.getId() == -11) {
                    MusicDataManager.getInstance().removeFromFavorite(musicList);
                } else if (musicSet.getId() == -2) {
                    MusicDataManager.getInstance().removeFromRecent(musicList);
                }
                notifyChanged();
                ToastUtil.show(activity, R.string.succeed);
                AudioController.getInstance().notifyPlayListChanged();
            }
        });
    }
}
