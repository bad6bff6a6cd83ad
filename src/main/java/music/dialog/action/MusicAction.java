/*
 * Base class for the confirm-dialog actions. It holds the shared ActionData, a factory that maps
 * an action code to a subclass, and helpers for the waiting indicator and for dialog dismissal.
 * Subclasses fill the dialog in setupDialog and react in onConfirm or onDialogCancel.
 */
package music.dialog.action;

import android.app.Activity;

import media.music.musicplayer.R;

import util.MainHandler;

import ui.dialog.CommonDialog;

import dialog.BaseDialog;

import loading.LoadingDialogs;

import executor.ExecutorHolder;

public abstract class MusicAction {

    protected ActionData data;

    public MusicAction(ActionData data) {
        this.data = data;
    }

    // 1: delete, 2: remove from list, 3: delete music set, 4: clear playlist, 5: exit scan, 6: ringtone
    public static MusicAction create(int action, ActionData data) {
        // An unknown code returns null. Code 3 builds DeleteMusicSetAction only for a set with a
        // positive id; otherwise it falls back to a non-directory DeleteAction.
        switch (action) {
            case 1:
                // The directory flag is true only when a set is given and its id is -16.
                return new DeleteAction(data,
                        data.getMusicSet() != null && data.getMusicSet().getId() == -16);
            case 5:
                return new ScanExitAction(data);
            case 2:
                return new RemoveFromListAction(data);
            case 4:
                return new ClearPlaylistAction(data);
            case 6:
                return new RingtoneAction(data);
            case 3:
                return data.getMusicSet() != null && data.getMusicSet().getId() > 0 ?
                        new DeleteMusicSetAction(data) : new DeleteAction(data, false);
        }
        return null;
    }

    // Dismisses the dialogs on the main thread
    protected void notifyChanged() {
        // Subclasses also call this from background threads, so outside the main thread the
        // dismissal is posted through MainHandler.
        if (ExecutorHolder.isMainThread()) {
            BaseDialog.dismissAll();
        } else {
            MainHandler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    BaseDialog.dismissAll();
                }
            });
        }
    }

    public abstract void setupDialog(CommonDialog dialog);

    public abstract void onDialogCancel(CommonDialog dialog);

    public abstract void onConfirm(CommonDialog dialog);

    protected void showWaiting(Activity activity) {
        // The activity must be non-null, because the message string is read from it.
        LoadingDialogs.show(activity, activity.getString(R.string.common_waiting));
    }
}
