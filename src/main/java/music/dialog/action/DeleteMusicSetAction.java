/*
 * Confirms and deletes a whole music set. setupDialog dismisses at once when the set is missing or
 * its id is negative; otherwise it shows the set's name. onConfirm shows a waiting indicator, then
 * on a background thread deletes the set, dismisses the dialogs through notifyChanged, shows a
 * toast and notifies the AudioController.
 */
package music.dialog.action;

import android.app.Activity;
import android.content.Context;

import com.prisario.music.entity.MusicSet;

import media.music.musicplayer.R;

import data.BackgroundExecutor;

import util.ToastUtil;

import ui.dialog.CommonDialog;

import event.MusicSetEvent;

import player.control.AudioController;

import data.MusicDataManager;

public class DeleteMusicSetAction extends MusicAction {

    public DeleteMusicSetAction(ActionData data) {
        super(data);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        MusicSet musicSet = data.getMusicSet();
        if (musicSet == null || musicSet.getId() < 0) {
            dialog.dismiss();
            return;
        }
        Context context = dialog.getHostActivity();
        dialog.setTitle(R.string.delete);
        dialog.setMessage(context.getString(R.string.list_delete_msg, musicSet.getName()));
        dialog.setOkButtonText(R.string.delete);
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
                // Everything from here on runs on the BackgroundExecutor thread.
                MusicDataManager.getInstance().deleteMusicSet(data.getMusicSet());
                notifyChanged();
                ToastUtil.show(activity, R.string.delete_success);
                AudioController.getInstance().notifyPlayListChanged();
                // Only positive ids also send a MusicSetEvent carrying the deleted set to the
                // controller's listeners.
                if (data.getMusicSet().getId() > 0) {
                    AudioController.getInstance().notifyListeners(new MusicSetEvent(data.getMusicSet()));
                }
            }
        });
    }
}
