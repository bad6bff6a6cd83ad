/*
 * Builds a grid menu of actions for one song inside one music set, with a custom header holding
 * the title, a favourite toggle and a details button. readArguments must fill music and musicSet
 * before getItems and onTitleViewsCreated run, as both dereference them. Items are identified only
 * by their text resource id. onItemClick dismisses the menu, then dispatches on that id to the
 * player, another activity or a CommonDialog (modes 6, 2 and 1 for the ringtone, remove and delete
 * items). onMusicChanged keeps the favourite icon in step with changes made elsewhere.
 */
package ui.dialog;

import dialog.ArtworkDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.prisario.music.activity.ActivityAudioEditor;
import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.ActivityPlaylistSelect;
import app.dialog.menu.BottomMenuDialog.MenuItem2;
import app.dialog.menu.GridMenuDialog;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import music.dialog.action.ActionData;
import player.control.AudioController;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.StateListUtils;
import util.EditableUtil;
import util.PermissionUtil;

import helper.FavouriteAnimator;
import helper.MusicSetHelper;

public class MusicMenuDialog extends GridMenuDialog {
    private Music music;
    private MusicSet musicSet;
    private ImageView favoriteIcon;

    public static MusicMenuDialog newInstance(Music music, MusicSet playList) {
        MusicMenuDialog musicMenuFragment = new MusicMenuDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("music", music);
        bundle.putParcelable("set", playList);
        musicMenuFragment.setArguments(bundle);
        return musicMenuFragment;
    }

    @Override
    protected List getItems() {
        List<MenuItem2> menuItems = new ArrayList();
        menuItems.add(MenuItem2.create(R.string.play_next_2, R.drawable.ic_menu_next_play));
        menuItems.add(MenuItem2.create(R.string.add_to, R.drawable.ic_menu_add));
        menuItems.add(MenuItem2.create(R.string.operation_enqueue, R.drawable.ic_menu_enqueue));
        menuItems.add(MenuItem2.create(R.string.dlg_ringtone_2, R.drawable.ic_menu_ringtone));
        menuItems.add(MenuItem2.create(R.string.audio_editor_title, R.drawable.ic_audio_editor));
        menuItems.add(MenuItem2.create(R.string.dlg_manage_artwork, R.drawable.ic_menu_artwork));
        menuItems.add(MenuItem2.create(R.string.dlg_share_music, R.drawable.ic_menu_share));
        // Sets with id -11, -2 or any positive id get a Remove item, which opens CommonDialog mode
        // 2 with both music and set. Every other set gets Delete, which opens mode 1 with the
        // music only. For example, a set with id 5 shows Remove and one with id -3 shows Delete.
        if (this.musicSet.getId() == -11 || this.musicSet.getId() == -2 || this.musicSet.getId() > 0) {
            menuItems.add(MenuItem2.create(R.string.remove, R.drawable.ic_menu_remove));
        } else {
            menuItems.add(MenuItem2.create(R.string.delete, R.drawable.ic_menu_delete));
        }
        return menuItems;
    }

    @Override
    protected void onItemClick(MenuItem2 menuItem) {
        // Every item closes the menu first. Because branches compare text ids, two items sharing a
        // string would both run the first matching branch.
        dismiss();
        if (menuItem.getTextResId() == R.string.operation_enqueue) {
            AudioController.getInstance().appendMusic(this.music);
        } else if (menuItem.getTextResId() == R.string.dlg_manage_artwork) {
            ArtworkDialog.newInstance(ArtworkRequest.fromMusic(music)).show(getDialogFragmentManager(), null);
        } else if (menuItem.getTextResId() == R.string.add_to) {
            ActivityPlaylistSelect.startForMusic(activity, music);
        } else if (menuItem.getTextResId() == R.string.dlg_ringtone_2) {
            CommonDialog.newInstanceWithData(6, new ActionData().setMusic(music)).show(getDialogFragmentManager(), null);
        } else if (menuItem.getTextResId() == R.string.dlg_share_music) {
            MusicSetHelper.shareMusic(activity, music);
        } else if (menuItem.getTextResId() == R.string.remove) {
            CommonDialog.newInstanceWithData(2, new ActionData().setMusic(music).setMusicSet(musicSet)).show(getDialogFragmentManager(), null);
        } else if (menuItem.getTextResId() == R.string.delete) {
            CommonDialog.newInstanceWithData(1, new ActionData().setMusic(music)).show(getDialogFragmentManager(), null);
        } else if (menuItem.getTextResId() == R.string.play_next_2) {
            AudioController.getInstance().appendMusicToNext(this.music);
        } else if (menuItem.getTextResId() == R.string.audio_editor_title) {
            ActivityAudioEditor.launch(activity, music);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        musicSet = bundle.getParcelable("set");
        music = bundle.getParcelable("music");
    }

    @Override
    protected void onTitleViewsCreated(View layout, TextView titleView, ImageView musicIcon) {
        ViewGroup parent = (ViewGroup) layout;
        // The base title views are discarded: the layout's children are cleared, the custom header
        // is inflated into it, and the inherited titleView field is re-pointed at the new title.
        parent.removeAllViews();
        LayoutInflater.from(layout.getContext()).inflate(R.layout.dialog_music_detail_title, parent, true);
        this.titleView = layout.findViewById(R.id.bottom_menu_title);
        this.titleView.setOnClickListener(v -> {
            // Without the permission a tap on the title does nothing; with it, the tag editor
            // opens and the menu closes.
            if (PermissionUtil.hasPermission()) {
                ActivityEditTags.launch(activity, music);
                dismiss();
            }
        });
        this.titleView.setText(this.music.getTitle());

        favoriteIcon = layout.findViewById(R.id.bottom_menu_title_icon);
        favoriteIcon.setImageDrawable(StateListUtils.createSelectedDrawable(layout.getContext(), new int[]{R.drawable.ic_menu_favorite, R.drawable.ic_menu_favorite_selected}));
        favoriteIcon.setSelected(music.isFavorite());
        favoriteIcon.setOnClickListener(v -> {
            if (PermissionUtil.hasPermission()) {
                FavouriteAnimator.getInstance().play(favoriteIcon);
                // The icon state is re-read from music right after toggleFavorite, so it shows
                // whatever favourite flag the controller left on this object.
                AudioController.getInstance().toggleFavorite(music);
                favoriteIcon.setSelected(music.isFavorite());
            }
        });

        ImageView detailView = layout.findViewById(R.id.bottom_menu_title_icon_2);
        detailView.setImageResource(R.drawable.ic_menu_song_detail);
        detailView.setOnClickListener(v -> {
            dismiss();
            MusicDetailDialog.newInstance(music).show(getDialogFragmentManager(), null);
        });
    }

    @Override
    public boolean applyTheme(ThemeSkin themeSkin, Object mark, View view) {
        if ("dialogFavorite".equals(mark)) {
            // When unselected the heart uses the icon colour; when selected it uses a fixed colour
            // constant.
            ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createSelectedColorList(themeSkin.getIconColor(), -42406));
            return true;
        } else if ("dialogTitleIcon".equals(mark)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeSkin.getIconColor()));
            return true;
        }
        return super.applyTheme(themeSkin, mark, view);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Only the favourite flag is copied into the held music. favoriteIcon stays null until
        // onTitleViewsCreated has run, hence the check.
        if (EditableUtil.isSameMusic(this.music, music)) {
            this.music.setFavorite(music.isFavorite());
            if (favoriteIcon != null) {
                favoriteIcon.setSelected(music.isFavorite());
            }
        }
    }
}
