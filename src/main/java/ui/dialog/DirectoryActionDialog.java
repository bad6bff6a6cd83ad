/*
 * Offers actions on one Music entry that stands for a directory: delete, shown only when its state
 * is not 1, restore, and a close button. The title is the last segment of the entry's path. Delete
 * hands off to a CommonDialog in mode 1 carrying the music and the current music set. Restore
 * rewrites the library on a background executor and then tells the player that the play list
 * changed.
 */
package ui.dialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import app.dialog.menu.ThemeDialogFragment;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import music.dialog.action.ActionData;
import player.control.AudioController;

import java.io.File;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtils;
import util.FileUtil;
import util.ViewUtils;

import data.MusicDataManager;

import helper.MusicSetUtil;

import executor.ExecutorHolder;

public class DirectoryActionDialog extends ThemeDialogFragment implements View.OnClickListener {
    private Music music;
    /**
     * Set by the first delete or restore tap, so a second tap arriving before the dismissal
     * completes cannot start either action again.
     */
    private boolean actionTaken;


    public static DirectoryActionDialog newInstance(Music music) {
        DirectoryActionDialog dialog = new DirectoryActionDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Music", music);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void showDeleteDialog() {
        // Called right after dismiss(), so the follow-up dialog is shown through the host
        // activity's fragment manager rather than through this dialog.
        CommonDialog.newInstanceWithData(1, new ActionData().setMusic(music).setMusicSet(MusicSetUtil.getMusicSet(activity))).
                show(this.activity.getHostFragmentManager(), null);
    }

    private void restoreDirectory() {
        ExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // There are two restore paths. An entry not in state 1 is itself set to state 1
                // with timestamp 0 and saved. An entry already in state 1 instead saves a MusicSet
                // with id -14 whose path is the entry's parent folder. Both paths then notify the
                // play list.
                if (music.getState() != 1) {
                    music.setState(1);
                    music.setTimestamp(0);
                    MusicDataManager.getInstance().updateMusic(music, 0);
                } else {
                    MusicSet musicSet = new MusicSet(-14);
                    musicSet.setPath(FileUtil.getParentPath(music.getPath()));
                    MusicDataManager.getInstance().updateMusicSet(musicSet, false);
                }
                AudioController.getInstance().notifyPlayListChanged();
            }

        });
    }

    @Override
    public boolean applyTheme(ThemeSkin themeSkin, Object mark, View view) {
        if ("directoryButton".equals(mark)) {
            int dp48 = DensityUtils.dp2px(view.getContext(), 48f);
            ViewUtils.setBackground(view, DrawableUtils.createRoundSelector(themeSkin.getThemeColor(), 0x22ffffff, dp48));
            return true;
        } else if ("dialogClose".equals(mark)) {
            // The view with this mark must be an ImageView, since it is cast unchecked. It is
            // tinted half-transparent black on light themes and half-transparent white otherwise.
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeSkin.isLightTheme() ? 0x80000000 : 0x80ffffff));
            ViewUtils.setBackground(view, DrawableUtils.createSelector(0, themeSkin.getOverlayColor()));
            return true;
        }
        return super.applyTheme(themeSkin, mark, view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_directory_delete) {
            if (!actionTaken) {
                actionTaken = true;
                dismiss();
                showDeleteDialog();
            }
        } else if (v.getId() == R.id.dialog_directory_restore) {
            if (!actionTaken) {
                actionTaken = true;
                dismiss();
                restoreDirectory();
            }
        } else if (v.getId() == R.id.dialog_close) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments holding a Music must be present, as they are when built through newInstance.
        // The delete button is wired only when it stays visible.
        music = getArguments().getParcelable("Music");
        View view = inflater.inflate(R.layout.dialog_directory_restore, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(new File(music.getPath()).getName());
        TextView tipView = view.findViewById(R.id.dialog_message);
        if (music.getState() != 1) {
            tipView.setText(R.string.directory_delete_tip);
            view.findViewById(R.id.dialog_directory_delete).setOnClickListener(this);
        } else {
            tipView.setText(R.string.directory_hidden_tip);
            view.findViewById(R.id.dialog_directory_delete).setVisibility(View.GONE);
        }
        view.findViewById(R.id.dialog_directory_restore).setOnClickListener(this);
        view.findViewById(R.id.dialog_close).setOnClickListener(this);
        return view;
    }


}
