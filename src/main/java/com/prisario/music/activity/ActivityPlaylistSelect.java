/*
 * Lets the user choose playlists to receive a list of songs handed over through TempStore. A
 * background task loads every playlist and marks as "disabled" each one that already holds all of
 * those songs. The adapter keeps track of which playlists are chosen, and that choice is saved and
 * restored through TempStore. On confirm the songs are added in the background, favourites are
 * updated when set id 1 is chosen, and the activity finishes with RESULT_OK.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.theme.DialogTags;

import theme.ThemeManager;
import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DrawableUtils;
import util.StatusBarUtil;
import util.TempStore;
import util.ToastUtil;
import util.ViewUtils;

import player.control.AudioController;

import data.BackgroundExecutor;
import data.MusicDataManager;

import ui.adapter.PlaylistAddAdapter;

public class ActivityPlaylistSelect extends BaseActivity implements PlaylistAddAdapter.SelectionListener {

    /**
     * Songs to add, read from TempStore in initView; loadData and confirmAdd work on this list.
     */
    private final List selectedMusics = new ArrayList();
    private PlaylistAddAdapter adapter;
    private RecyclerView recyclerView;
    private View addButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_add;
    }

    @Override
    public void loadData() {
        // Passes a copy of the songs so that the background check works on a fixed list.
        executeTask(new ArrayList<>(selectedMusics));
    }

    @Override
    protected Object doInBackground(Object input) {
        List musics = (List) input;
        List list = MusicDataManager.getInstance().getMusicSets(true);
        for (MusicSet set : (List<MusicSet>) list)
            if (MusicDataManager.getInstance().getSetMusics(set).containsAll(musics)) set.setStatus("disabled");
        return list;
    }

    @Override
    protected void onPostExecute(Object input, Object result) {
        if (adapter != null) adapter.setItems((List) result);
    }

    @Override
    public void onMusicListChanged() {
        // A list made meanwhile (the header's new list dialog) shows at once.
        loadData();
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // Called by the adapter with the number of chosen playlists, which sets the enabled state
        // of the add button.
        ViewUtils.setEnabledState(addButton, selectedCount == 0);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        if ("buttonConfirm".equals(tag)) {
            ViewUtils.setBackgroundDrawable(view,
                    DrawableUtils.createRoundedBackground(skin.getNormalColor(), 0x33FFFFFF, 1000.0F));
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        super.applyThemeSkin(skin);
        ThemeManager.getInstance().registerView(recyclerView, DialogTags.RECYCLER_DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    public static void startForMusic(Activity activity, Music music) {
        ArrayList list = new ArrayList(1);
        list.add(music);
        startForMusics(activity, list, 0);
    }

    /**
     * A request code of 0 starts the activity without waiting for a result, which is what
     * startForMusic uses; any other code, such as the 1 used by the playlist editor, returns a
     * result.
     */
    public static void startForMusics(Activity activity, List musics, int requestCode) {
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        TempStore.put("key_select_music", musics);
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public void addSet(MusicSet musicSet) {
        adapter.addSelected(musicSet);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TempStore.put("key_select_music", selectedMusics);
        // Both the songs and the adapter's chosen sets are saved, so initView restores the choice
        // when the activity is recreated.
        TempStore.put("key_select_set", adapter.getSelected());
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.setupStatusBarSpace(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        recyclerView = contentView.findViewById(R.id.recyclerview);
        adapter = new PlaylistAddAdapter(getLayoutInflater());
        adapter.setSelectionListener(this);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        List musics = (List) TempStore.get("key_select_music", true);
        if (musics != null) {
            selectedMusics.clear();
            selectedMusics.addAll(musics);
        }
        addButton = contentView.findViewById(R.id.add_to_list);
        addButton.setOnClickListener(view -> confirmAdd());
        // A saved choice is given to the adapter before the first load.
        Set selected = (Set) TempStore.get("key_select_set", true);
        if (selected != null) adapter.setSelected(selected);
        loadData();
    }

    private void confirmAdd() {
        // Requires both songs and at least one chosen playlist, with a different toast for each.
        if (selectedMusics == null || selectedMusics.isEmpty()) {
            ToastUtil.showToast(this, R.string.select_musics_empty);
            return;
        }
        final List selected = new ArrayList(adapter.getSelected());
        if (selected.isEmpty()) {
            ToastUtil.showToast(this, R.string.select_playlist_empty);
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean added = MusicDataManager.getInstance().addMusicsToSets(selectedMusics, selected);
                // The check matches a chosen set against a new MusicSet with id 1 by equality.
                // When it matches, each song's favourite flag is set and the controller is told
                // about the changed songs.
                if (selected.contains(new MusicSet(1))) {
                    for (Music music : (List<Music>) selectedMusics) {
                        music.setFavorite(1);
                    }
                    AudioController.getInstance().updateMusics(selectedMusics);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is set before finish so that the caller receives RESULT_OK. A
                        // false return from the add shows the "already contains" message instead
                        // of success.
                        setResult(RESULT_OK, new Intent());
                        finish();
                        AudioController.getInstance().notifyPlayListChanged();
                        ToastUtil.showToast(ActivityPlaylistSelect.this, added
                                ? R.string.succeed
                                : R.string.list_contains_music);
                    }
                });
            }
        });
    }
}
