/*
 * Builds and runs the confirm dialog for emptying a music set. setupDialog picks the title and
 * message from the set's id, and dismisses at once when no set was given. onConfirm then either
 * has the AudioController clear its playlist directly (set id -9) or clears the set in
 * MusicDataManager on a background thread. In the second case the follow-up UI work is posted back
 * to the main thread.
 */
package music.dialog.action;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.music.entity.MusicSet;

import media.music.musicplayer.R;

import data.BackgroundExecutor;
import data.MusicDataManager;

import util.MainHandler;

import ui.dialog.CommonDialog;

import helper.MusicSetHelper;

import player.control.AudioController;

public class ClearPlaylistAction extends MusicAction {

    public ClearPlaylistAction(ActionData data) {
        super(data);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        MusicSet musicSet = data.getMusicSet();
        if (musicSet == null) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getHostActivity();
        dialog.setOkButtonText(R.string.clear);
        // Id -9 gets the generic clear title and message. Any other set uses its display name as
        // the title, falling back to the clear_playlist string when that name is empty, and names
        // the set in the message.
        if (musicSet.getId() == -9) {
            dialog.setTitle(R.string.clear);
            dialog.setMessage(R.string.clear_message);
        } else {
            String songName = MusicSetHelper.getDisplayName(context, musicSet);
            if (TextUtils.isEmpty(songName)) {
                dialog.setTitle(R.string.clear_playlist);
            } else {
                dialog.setTitle(songName);
            }
            dialog.setMessage(context.getString(R.string.clear_playlist_message,
                    musicSet.getName()));
        }
    }

    @Override
    public void onDialogCancel(CommonDialog dialog) {
    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        // The set is used without a null check; setupDialog has already dismissed the dialog when
        // there is none.
        MusicSet musicSet = data.getMusicSet();
        if (musicSet.getId() == -9) {
            AudioController.getInstance().clearPlaylist();
        } else {
            // The loading dialog stays up until notifyChanged runs BaseDialog.dismissAll after the
            // clear has finished.
            showWaiting(dialog.getHostActivity());
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // clearMusicSet runs off the main thread; the nested MainHandler post moves
                    // the dialog dismissal and the AudioController calls back onto the main thread
                    // afterwards.
                    MusicDataManager.getInstance().clearMusicSet(musicSet);
                    MainHandler.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            notifyChanged();
                            // For set id 1 the controller gets setAllFavorite(false) instead of
                            // the general playlist-changed notification.
                            if (musicSet.getId() == 1) {
                                AudioController.getInstance().setAllFavorite(false);
                            } else {
                                AudioController.getInstance().notifyPlayListChanged();
                            }
                        }
                    });
                }
            });
        }
    }
}
