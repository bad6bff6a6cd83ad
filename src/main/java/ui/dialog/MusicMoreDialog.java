/*
 * Grid menu of actions for a single song, passed as a parcelable argument under "music" and read
 * back in readArguments. getItems lists eight entries. onItemClick dismisses the dialog, then
 * picks an action by the item's text resource id: play, pick a playlist, remove, open a
 * confirmation dialog, share, or open an artist or album view. Artist and album sets are looked up
 * on BackgroundExecutor, and the screen is started back on the UI thread. Tapping the title or its
 * icon opens the song's details.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import music.dialog.action.ActionData;

import app.dialog.menu.BottomMenuDialog.MenuItem2;
import app.dialog.menu.GridMenuDialog;

import data.BackgroundExecutor;
import data.MusicDataManager;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import player.control.AudioController;

import helper.MusicSetHelper;

public class MusicMoreDialog extends GridMenuDialog {
    private Music music;

    public static MusicMoreDialog newInstance(Music music) {
        Bundle b = new Bundle();
        b.putParcelable("music", music);
        MusicMoreDialog dialog = new MusicMoreDialog();
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public void readArguments(Bundle bundle) {
        // music stays null until this runs, and getItems' callers, onItemClick and
        // onTitleViewsCreated all dereference it.
        music = bundle.getParcelable("music");
    }

    @Override
    protected List<MenuItem2> getItems() {
        // The list order is the grid order. onItemClick matches items by text id, not by position,
        // so reordering does not change which action runs.
        List<MenuItem2> result = new ArrayList<>();
        result.add(MenuItem2.create(R.string.operation_play, R.drawable.ic_menu_play));
        result.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        result.add(MenuItem2.create(R.string.dlg_more_view_album, R.drawable.ic_more_album));
        result.add(MenuItem2.create(R.string.dlg_more_view_artist, R.drawable.ic_more_artist));
        result.add(MenuItem2.create(R.string.remove, R.drawable.ic_menu_remove));
        result.add(MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        result.add(MenuItem2.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
        result.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        return result;
    }

    @Override
    protected void onItemClick(MenuItem2 item) {
        dismiss();
        if (item.getTextResId() == R.string.operation_play) {
            AudioController.getInstance().setMusicAndPlay(null, music, 5);
        } else if (item.getTextResId() == R.string.add_to) {
            ActivityPlaylistSelect.startForMusic(activity, music);
        } else if (item.getTextResId() == R.string.remove) {
            AudioController.getInstance().removeMusic(music);
        } else if (item.getTextResId() == R.string.dlg_ringtone_2) {
            // Ringtone and delete both open a CommonDialog with the song, using action codes 6 and
            // 1. Ringtone shows it through getDialogFragmentManager, while delete shows it through
            // the activity's support fragment manager.
            CommonDialog.newInstanceWithData(6, new ActionData().setMusic(music)).show(getDialogFragmentManager(), null);
        } else if (item.getTextResId() == R.string.dlg_share_music) {
            MusicSetHelper.shareMusic(activity, music);
        } else if (item.getTextResId() == R.string.delete) {
            CommonDialog.newInstanceWithData(1, new ActionData().setMusic(music)).show(activity.getSupportFragmentManager(), null);
        } else if (item.getTextResId() == R.string.dlg_more_view_artist) {
            // The set lookup runs off the main thread: id -4 with the artist name here, or -5 with
            // the album name below. The screen is started through runOnUiThread.
            BackgroundExecutor.execute(() -> {
                MusicSet musicSet = MusicDataManager.getInstance().getMusicSet(-4, music.getArtist());
                activity.runOnUiThread(() -> ActivityAlbumMusic.startWithBannerAd(activity, musicSet, false));
            });
        } else if (item.getTextResId() == R.string.dlg_more_view_album) {
            BackgroundExecutor.execute(() -> {
                MusicSet musicSet = MusicDataManager.getInstance().getMusicSet(-5, music.getAlbum());
                activity.runOnUiThread(() -> ActivityAlbumMusic.startWithBannerAd(activity, musicSet, false));
            });
        }
    }

    @Override
    protected void onTitleViewsCreated(View itemView, TextView titleText, ImageView iconView) {
        // The icon is made visible and shares one listener with the title. That listener dismisses
        // this menu before showing MusicDetailDialog.
        titleText.setText(music.getTitle());
        iconView.setImageResource(R.drawable.ic_menu_song_detail);
        iconView.setVisibility(View.VISIBLE);
        View.OnClickListener clickListener = v -> {
            dismiss();
            MusicDetailDialog.newInstance(music).show(getDialogFragmentManager(), null);
        };
        iconView.setOnClickListener(clickListener);
        titleText.setOnClickListener(clickListener);
    }
}
