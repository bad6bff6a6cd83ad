/*
 * Confirms leaving a scan in progress. onConfirm calls stopScan only when the dialog's context is
 * a ScanMusicActivity; any other context does nothing.
 */
package music.dialog.action;

import android.content.Context;

import com.prisario.music.activity.ScanMusicActivity;

import media.music.musicplayer.R;

import ui.dialog.CommonDialog;

public class ScanExitAction extends MusicAction {

    public ScanExitAction(ActionData data) {
        super(data);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        dialog.setTitle(R.string.exit);
        dialog.setMessage(R.string.scan_interrupt);
        dialog.setOkButtonText(R.string.exit);
    }

    @Override
    public void onDialogCancel(CommonDialog dialog) {
    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        // Unlike the other actions, this onConfirm does not dismiss the dialog.
        Context context = dialog.getContext();
        if (context instanceof ScanMusicActivity) {
            ((ScanMusicActivity) context).stopScan();
        }
    }
}
