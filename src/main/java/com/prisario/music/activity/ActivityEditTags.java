/*
 * Edits the tags either of one song or of a whole artist, album or genre set, picked by which
 * extra the intent carries. initData reads the extra, initView fills the fields (for a set, only
 * the one field that names it stays visible), and onClick reads the fields on the main thread. A
 * background task then writes the changes through MusicDataManager. Back on the main thread, the
 * changed songs are pushed to AudioController so the queue shows the new tags, and the screen
 * closes.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import data.BackgroundExecutor;
import data.MusicDataManager;
import media.music.musicplayer.R;
import player.control.AudioController;
import theme.ThemeSkin;
import util.DrawableUtils;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;

/**
 * Edits the tags of one song (title, artist, album, genre, year, track), or the one tag that
 * names an artist, album or genre set for all of its songs. Save writes them to the database and
 * the play queue.
 */
public class ActivityEditTags extends BaseActivity implements View.OnClickListener {

    /**
     * When both extras are present, the song wins, because every branch tests music first.
     */
    private Music music;
    private MusicSet set;
    private EditText titleEdit, artistEdit, albumEdit, genreEdit, yearEdit, trackEdit;

    /**
     * The "music" and "set" keys must match the ones read in initData.
     */
    public static void start(Context context, Music music) {
        Intent intent = new Intent(context, ActivityEditTags.class);
        intent.putExtra("music", music);
        context.startActivity(intent);
    }

    public static void start(Context context, MusicSet set) {
        Intent intent = new Intent(context, ActivityEditTags.class);
        intent.putExtra("set", set);
        context.startActivity(intent);
    }

    /**
     * Same as start(context, music).
     */
    public static void launch(Context context, Music music) {
        start(context, music);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // The screen is finished when neither extra was given.
        music = getIntent().getParcelableExtra("music");
        set = getIntent().getParcelableExtra("set");
        if (music == null && set == null) {
            finish();
            return false;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // The save button, tagged "buttonConfirm", gets a rounded button drawable in the skin's
        // accent colour; every other tag goes to the base class.
        if ("buttonConfirm".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createButtonDrawable(skin.getAccentColor(), 0x33ffffff, 1000f));
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_tags;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.apply(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.edit_tags);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        titleEdit = rootView.findViewById(R.id.music_edit_name);
        artistEdit = rootView.findViewById(R.id.music_edit_artist);
        albumEdit = rootView.findViewById(R.id.music_edit_album);
        genreEdit = rootView.findViewById(R.id.music_edit_genre);
        yearEdit = rootView.findViewById(R.id.music_edit_year);
        trackEdit = rootView.findViewById(R.id.music_edit_track);
        rootView.findViewById(R.id.menu_save).setOnClickListener(this);
        if (music != null) {
            titleEdit.setText(music.getTitle());
            artistEdit.setText(music.getArtist());
            albumEdit.setText(music.getAlbum());
            genreEdit.setText(music.getGenre());
            // A year or track of 0 is shown blank, and parseNumber turns a blank field back into
            // 0, so an untouched empty field stays 0.
            yearEdit.setText(music.getYear() == 0 ? "" : String.valueOf(music.getYear()));
            trackEdit.setText(music.getTrackNumber() == 0 ? "" : String.valueOf(music.getTrackNumber()));
        } else {
            // A set shows only the tag that names it.
            EditText[] edits = {titleEdit, artistEdit, albumEdit, genreEdit, yearEdit, trackEdit};
            // Hides every field except the one that names the set, and fills it with the set's
            // name.
            EditText setEdit = getSetEdit();
            for (EditText edit : edits) {
                edit.setVisibility(edit == setEdit ? View.VISIBLE : View.GONE);
            }
            setEdit.setText(set.getName());
        }
    }

    private EditText getSetEdit() {
        // Id -4 maps to artist and -8 to genre; any other id, -5 included, edits the album.
        if (set.getId() == -4) {
            return artistEdit;
        } else if (set.getId() == -8) {
            return genreEdit;
        }
        return albumEdit;
    }

    /** Gives all songs of an artist (-4), album (-5) or genre (-8) set the name as that tag and stores them. */
    public static List<Music> renameSet(MusicSet set, String name) {
        // Runs on the caller's thread, and onClick calls it from the background executor. The same
        // id test as getSetEdit picks which tag changes, so the two must agree. Each song is
        // stored one by one, and the list is returned for the play queue.
        List<Music> musics = MusicDataManager.getInstance().getMusicList(set);
        for (Music m : musics) {
            if (set.getId() == -4) {
                m.setArtist(name);
            } else if (set.getId() == -8) {
                m.setGenre(name);
            } else {
                m.setAlbum(name);
            }
            MusicDataManager.getInstance().updateMusic(m, 0);
        }
        return musics;
    }

    private static int parseNumber(EditText edit, int old) {
        // A blank field gives 0, which clears the tag. Text that does not parse keeps the old
        // value: "abc" with old 2003 gives 2003, while " 7 " gives 7.
        String text = edit.getText().toString().trim();
        if (text.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return old;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.menu_save) {
            return;
        }
        final String title = titleEdit.getText().toString().trim();
        final String artist = artistEdit.getText().toString().trim();
        final String album = albumEdit.getText().toString().trim();
        final String genre = genreEdit.getText().toString().trim();
        // Only a song needs a non-empty title; a set's name is saved as typed.
        if (music != null && TextUtils.isEmpty(title)) {
            ToastUtil.show(this, R.string.failed);
            return;
        }
        // All field values are read here on the main thread and captured as finals, because the
        // background task must not touch the views.
        final int year = music != null ? parseNumber(yearEdit, music.getYear()) : 0;
        final int track = music != null ? parseNumber(trackEdit, music.getTrackNumber()) : 0;
        final String setName = set != null ? getSetEdit().getText().toString().trim() : null;
        // Database writes run off the main thread, and AudioController is only updated afterwards
        // on the main thread.
        BackgroundExecutor.execute(() -> {
            List<Music> musics;
            if (music != null) {
                music.setTitle(title);
                music.setArtist(artist);
                music.setAlbum(album);
                music.setGenre(genre);
                music.setYear(year);
                music.setTrack(track);
                musics = new ArrayList<>();
                musics.add(music);
                MusicDataManager.getInstance().updateMusic(music, 0);
            } else {
                musics = renameSet(set, setName);
            }
            runOnUiThread(() -> {
                AudioController.getInstance().updateMusics(musics);
                AudioController.getInstance().notifyPlayListChanged();
                ToastUtil.show(this, R.string.succeed);
                finish();
            });
        });
    }
}
