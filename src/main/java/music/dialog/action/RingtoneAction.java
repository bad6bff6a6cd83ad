/*
 * Asks the user to confirm setting a song as the ringtone, then passes the song and the host
 * activity to RingtoneHelper.
 */
package music.dialog.action;

import android.content.Context;

import com.prisario.music.entity.Music;

import media.music.musicplayer.R;

import ui.dialog.CommonDialog;

import helper.RingtoneHelper;

import player.control.MusicUtil;

import theme.ThemeManager;

public class RingtoneAction extends MusicAction {

    public RingtoneAction(ActionData data) {
        super(data);
    }

    @Override
    public void setupDialog(CommonDialog dialog) {
        Context context = dialog.getHostActivity();
        dialog.setOkButtonText(R.string.confirm);
        dialog.setTitle(R.string.dlg_ringtone);
        // The title is wrapped in spaces and quotes, and the same string is given to highlightText
        // so that exactly that part is drawn in the theme's accent color. setupDialog needs a
        // non-null song, while onConfirm returns early without one.
        String highlight = " \"" + data.getMusic().getTitle() + "\" ";
        dialog.setMessage(MusicUtil.highlightText(context.getString(R.string.ringtone_tip, highlight),
                highlight, ThemeManager.getInstance().getTheme().getAccentColor()));
    }

    @Override
    public void onDialogCancel(CommonDialog dialog) {
    }

    @Override
    public void onConfirm(CommonDialog dialog) {
        dialog.dismiss();
        Music music = data.getMusic();
        if (music == null) {
            return;
        }
        RingtoneHelper.setRingtone(dialog.getHostActivity(), music);
    }
}
