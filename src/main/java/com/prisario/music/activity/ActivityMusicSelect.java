/*
 * Lets the user pick songs from the library and add them to a target music set passed in the
 * "KEY_MUSIC_SET" intent extra. The screen switches between a song list (MusicSelectAdapter) and a
 * folder list (MusicSetAdapter), and whichever adapter is currentAdapter sets the mode.
 * refreshView updates the list, search field and menu for that mode, then calls loadData. Loading
 * and adding go through executeTask as LoadRequest and AddMusicRequest objects: doInBackground
 * queries MusicDataManager, and onPostExecute applies the result to the views. Confirming adds the
 * checked songs to the target set, returns RESULT_OK with that set and finishes.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.common.EmptyViewHelper;

import listener.ItemClickListener;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.IndexBarController;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import dialog.BaseDialog;

import loading.LoadingDialogs;

import media.music.musicplayer.R;

import theme.ThemeManager;
import theme.ThemeSkin;

import player.control.AudioController;

import util.ColorStateUtil;

import data.MusicDataManager;

import ui.adapter.SearchableItemListAdapter;
import ui.adapter.MusicSelectAdapter;
import ui.adapter.MusicSetAdapter;
import ui.adapter.SelectionListener;

import app.theme.DialogTags;

import util.DebugConfig;
import util.EditTextUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.EditableUtil;
import util.KeyboardUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtils;
import data.BackgroundExecutor;
import util.PermissionUtil;
import util.StateListUtils;

import helper.ToolbarUtil;
import helper.MusicSetUtil;
import helper.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the select-all icon and the search clear button, its
 * own TextWatcher for the search box, and the item-click listener of the set spinner.
 */
public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {
    private ImageView selectAllIcon;
    private TextView confirmButton;
    private MusicRecyclerView recyclerView;
    private EmptyViewHelper emptyView;
    private SearchableItemListAdapter currentAdapter;
    private MusicSelectAdapter musicAdapterReal;
    private MusicSetAdapter folderAdapter;
    private MusicSet currentSet;
    private MusicSet targetSet;
    private Toolbar toolbar;
    private View selectAllBanner;
    private CustomSpinner setSpinner;
    private EditText searchEdit;
    private ImageView searchClearButton;
    private MenuItem switchMenuItem;
    private MenuItem sortMenuItem;
    private MusicSet allSongsSet;
    private View selectAllGroup;
    /**
     * Holds the sets offered by the spinner in the same order as its entries, so onItemClick can
     * map a spinner position straight back to a MusicSet.
     */
    private final List selectableSets = new ArrayList<>();
    /**
     * Runs whenever the song selection changes. The title uses the singular string only for
     * exactly 1 selected song; for example, 3 selected gives select_musics with 3. The confirm
     * button shows only while the passed count is above 0.
     */
    private final SelectionListener adapterListener = new SelectionListener() {
        @Override
        public void onSelectionChanged(int i) {
            selectAllIcon.setSelected(musicAdapterReal.isAllSelected());
            int i1 = musicAdapterReal.getSelectedCount();
            if (i1 == 1) {
                toolbar.setTitle(getString(R.string.select_music, i1));
            } else {
                toolbar.setTitle(getString(R.string.select_musics, i1));
            }
            ToolbarUtil.applyTint(toolbar);
            ViewUtils.setVisible(confirmButton, i > 0);
        }
    };
    /**
     * Tapping a folder in folder mode opens it as a song list. The song adapter is emptied first
     * so songs from the previous set don't show while the folder loads; switching currentAdapter
     * back to songs and calling refreshView then triggers the load. Nothing happens without
     * permission.
     */
    private final ItemClickListener folderListener = new ItemClickListener() {
        public void onSetClick(MusicSet set, View view, int i) {
            if (PermissionUtil.hasPermission()) {
                if (!currentSet.equals(set)) {
                    currentSet = set;
                }
                musicAdapterReal.setItems(new ArrayList<>());
                currentAdapter = musicAdapterReal;
                refreshView();
            }
        }

        @Override
        public void onItemClick(Object o, View view, int i) {
            onSetClick((MusicSet) o, view, i);
        }
    };
    /**
     * Created at the end of initView, refreshed after every load and filter change through
     * updateSelectionState, and released in onDestroy.
     */
    private IndexBarController recyclerIndexController;

    /**
     * The target set travels as a parcelable extra, and initData reads it back under the same key.
     */
    public static void start(Context context, MusicSet set) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", set);
        context.startActivity(intent);
    }

    /**
     * When special is true (the current set is the folder set -6), the spinner lists only the
     * given folder sets. Otherwise it lists the four default sets followed by the given playlists,
     * with the target set removed so it never appears as a source. selection stays -1 when the
     * current set isn't in the list. initView calls this with null sets, so only the defaults
     * appear until the first load returns.
     */
    private void fillSetList(List sets, boolean special) {
        selectableSets.clear();
        if (special) {
            if (sets != null) {
                selectableSets.addAll(sets);
            }
        } else {
            MusicSet allSet = MusicSetUtil.getAllSongs(this);
            allSet.setName(getString(R.string.all_songs));
            selectableSets.add(allSet);
            selectableSets.add(MusicSetUtil.getSecondDefaultSet(this));
            selectableSets.add(MusicSetUtil.getThirdDefaultSet(this));
            selectableSets.add(MusicSetUtil.getFourthDefaultSet(this));
            if (sets != null) {
                selectableSets.addAll(sets);
            }
            selectableSets.remove(targetSet);
        }
        String[] names = new String[selectableSets.size()];
        int selection = -1;
        for (int i = 0; i < selectableSets.size(); i++) {
            names[i] = MusicSetUtil.getSetName((MusicSet) selectableSets.get(i));
            if (EditableUtil.isSameSet(currentSet, selectableSets.get(i))) {
                selection = i;
            }
        }
        setSpinner.setEntries(names);
        setSpinner.setSelection(selection);
    }

    /**
     * Folder mode gets the folder sort menu; song mode gets the sort menu for the current set.
     */
    private void showSortMenu(View anchor) {
        if (!isFolderMode()) {
            ColorStateUtil.showSetMenu(this, currentSet, anchor);
        } else {
            ColorStateUtil.showFolderMenu(this, anchor);
        }
    }

    /**
     * The sort item is hidden only in song mode while browsing a set that MusicSetUtil reports as
     * unsortable.
     */
    private void updateSortMenuVisibility() {
        if (!isFolderMode() && !MusicSetUtil.isSortable(currentSet)) {
            sortMenuItem.setVisible(false);
        } else {
            sortMenuItem.setVisible(true);
        }
    }

    /**
     * The selected songs are copied into a new list, so the background task works on a snapshot of
     * the selection. With nothing selected, only a toast is shown and no task runs. The loading
     * dialog shown here is closed by BaseDialog.dismissAll in onPostExecute.
     */
    private void confirmSelection() {
        AddMusicRequest request = new AddMusicRequest();
        if (musicAdapterReal.getSelectedCount() == 0) {
            ToastUtil.show(this, R.string.select_musics_empty);
        } else {
            request.musics = new ArrayList(musicAdapterReal.getSelectedItems());
            request.targetSet = targetSet;
            LoadingDialogs.show(this, getString(R.string.common_waiting));
            executeTask(request);
        }
    }

    /**
     * The mode has no separate flag and is decided purely by which adapter instance is current.
     */
    private boolean isFolderMode() {
        return currentAdapter == folderAdapter;
    }

    // -6 is the id of the folder set
    private boolean isSpecialSetSelected() {
        return currentSet != null && currentSet.getId() == -6;
    }

    /**
     * Feeds the index bar the items of whichever adapter is visible, so its entries match the list
     * on screen.
     */
    private void updateSelectionState() {
        if (isFolderMode()) {
            recyclerIndexController.updateForFolder(-6, folderAdapter.getItems(), true);
        } else {
            recyclerIndexController.updateForSet(currentSet, musicAdapterReal.getItems(), true);
        }
    }

    /**
     * Order matters here: mode-specific views are set first, then the adapter is swapped, and the
     * data is reloaded last.
     */
    private void refreshView() {
        if (isFolderMode()) {
            selectAllBanner.setVisibility(View.GONE);
            emptyView.setEmptyIcon(R.drawable.folder_empty_image);
            emptyView.setEmptyText(getString(R.string.folder_is_empty));
        } else {
            selectAllBanner.setVisibility(View.VISIBLE);
            emptyView.setEmptyIcon(R.drawable.music_empty_image);
            emptyView.setEmptyText(getString(R.string.music_empty));
        }

        if (isFolderMode() || isSpecialSetSelected()) {
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_music);
        } else {
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        }

        // The watcher is detached while restoring this adapter's own filter text, so setText does
        // not fire afterTextChanged and filter the list again. The cursor is then moved to the end
        // of the text.
        searchEdit.removeTextChangedListener(this);
        searchEdit.setText(currentAdapter.getFilterText());
        searchEdit.setSelection(searchEdit.getText().length());
        searchEdit.addTextChangedListener(this);
        ViewUtils.setVisible(searchClearButton, !TextUtils.isEmpty(searchEdit.getText()));
        if (DebugConfig.DEBUG) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != musicAdapterReal && adapter != folderAdapter) {
                ToastUtil.showText(this, "此处有问题，需要修改");
            }
        }

        // RecyclerView.setAdapter discards the existing item views, so it is called only when the
        // adapter really changed.
        if (recyclerView.getAdapter() != currentAdapter) {
            recyclerView.setAdapter(currentAdapter);
        }
        // The empty view stays hidden until onPostExecute can judge it from the loaded item count.
        emptyView.setVisible(false);
        updateSortMenuVisibility();
        loadData();
    }

    @Override
    public void loadData() {
        // The request captures the mode and sets at call time, so onPostExecute can tell whether
        // the result still matches the screen when it arrives.
        LoadRequest request = new LoadRequest();
        request.folderMode = isFolderMode();
        request.currentSet = currentSet;
        request.targetSet = targetSet;
        executeTask(request);
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // allSongsSet is the set restored when the user leaves folder mode through the switch menu
        // item.
        currentSet = MusicSetUtil.getAllSongs(this);
        allSongsSet = currentSet;
        if (getIntent() != null) {
            targetSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // Without a target set this returns true at once and skips the base initialization.
        if (targetSet == null) {
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected Object doInBackground(Object arg) {
        if (arg instanceof LoadRequest) {
            LoadRequest request = (LoadRequest) arg;
            LoadResult result = new LoadResult();
            // Folder mode loads only the folder list, so the other result fields stay null.
            if (request.folderMode) {
                result.folderMusics = MusicDataManager.getInstance().getMusicSets(-6, true);
                return result;
            }
            // The songs already in the target set come back as selectedMusics, and onPostExecute
            // uses them to pre-check those songs.
            result.selectedMusics = MusicDataManager.getInstance().getMusicList(request.targetSet, true);
            result.musics = MusicDataManager.getInstance().getMusicList(request.currentSet, true);
            // The spinner sources are the folders while browsing a folder, and the playlists
            // otherwise.
            if (request.currentSet.getId() == -6) {
                result.sets = MusicDataManager.getInstance().getMusicSets(-6, true);
            } else {
                result.sets = MusicDataManager.getInstance().getPlaylists(true);
            }
            return result;
        }
        if (arg instanceof AddMusicRequest) {
            AddMusicRequest request = (AddMusicRequest) arg;
            AddMusicResult result = new AddMusicResult();
            MusicDataManager.getInstance().addMusicsToSet(request.musics, request.targetSet);
            // When the target set has id 1, each added song gets its favorite flag set to 1, and
            // AudioController receives the updated songs.
            if (request.targetSet.getId() == 1) {
                for (Music music : (List<Music>) request.musics) {
                    music.setFavorite(1);
                }
                AudioController.getInstance().updateMusics(request.musics);
            }
            result.success = true;
            result.count = request.musics.size();
            return result;
        }
        return super.doInBackground(arg);
    }

    @Override
    protected void onPostExecute(Object arg, Object result) {
        if (arg instanceof LoadRequest) {
            LoadRequest request = (LoadRequest) arg;
            LoadResult loadResult = (LoadResult) result;
            // A result is applied only if the screen is still in the mode it was loaded for;
            // results for a mode the user has since left are dropped.
            if (request.folderMode) {
                if (isFolderMode()) {
                    folderAdapter.setItems(loadResult.folderMusics);
                    emptyView.setVisible(currentAdapter.getItemCount() == 0);
                }
            } else if (!isFolderMode()) {
                // Only sortable sets look up their saved sort mode; otherwise null is passed to
                // setData.
                String sortMode = MusicSetUtil.isSortable(request.currentSet) ? AppSettings.get().getSortMode(request.currentSet.getId(), true) : null;
                musicAdapterReal.setData(loadResult.musics, sortMode);
                musicAdapterReal.setSelectedMusics(loadResult.selectedMusics);
                emptyView.setVisible(currentAdapter.getItemCount() == 0);
                ViewUtils.setVisible(selectAllGroup, currentAdapter.getItemCount() > 0);  //全选
                // The spinner is rebuilt in folder-only form when the loaded set is the folder
                // set.
                fillSetList(loadResult.sets, request.currentSet.getId() == -6);
            }
            updateSelectionState();
            return;
        }
        if (arg instanceof AddMusicRequest) {
            // Closes the loading dialog opened in confirmSelection before the activity finishes.
            BaseDialog.dismissAll();
            if (targetSet != null) {
                Intent intent = new Intent();
                intent.putExtra("KEY_MUSIC_SET", targetSet);
                setResult(RESULT_OK, intent);
            }
            finish();
            AddMusicResult resultReal = (AddMusicResult) result;
            if (resultReal.success) {
                // The playlist-change notification gets 1000 as its second argument when more than
                // 1000 songs were added, otherwise 0.
                BackgroundExecutor.getInstance().execute(() ->
                        AudioController.getInstance().notifyPlayListChanged(), resultReal.count > 1000 ? 1000L : 0L);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String filter = EditableUtil.isEmpty(s) ? "" : s.toString().toLowerCase();
        currentAdapter.setFilterText(filter);
        ViewUtils.setVisible(searchClearButton, !TextUtils.isEmpty(s));
        emptyView.setVisible(currentAdapter.getItemCount() == 0);
        ViewUtils.setVisible(selectAllGroup, currentAdapter.getItemCount() > 0);
        updateSelectionState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object element, View view) {
        if ("selectAll".equals(element)) {
            // Both branches use the same unselected icon color. The selected color is the title
            // color when the primary and theme colors are equal, and the theme color otherwise.
            if (skin.getPrimaryColor() == skin.getThemeColor()) {
                int color = ColorStateUtil.resolveIconColor(skin.isDarkTheme());
                ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createColorStateList(color, skin.getTitleColor(), color));
            } else {
                int color = ColorStateUtil.resolveIconColor(skin.isDarkTheme());
                ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createColorStateList(color, skin.getThemeColor(), color));
            }
            return true;
        } else if ("editTextBackground".equals(element)) {
            // The corner radius is 8 dp converted to pixels, and the fill constant is chosen by
            // whether the theme is dark.
            ViewUtils.setBackground(view, DrawableUtils.createRoundedRect(DensityUtils.dp2px(view.getContext(), 8.0f), skin.isDarkTheme() ? 335544320 : 352321535));
            return true;
        } else if ("titleColor".equals(element)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(skin.getTitleColor());
                // The hint uses the title color at alpha 128 out of 255, about half opacity.
                textView.setHintTextColor(ColorUtils.setAlphaComponent(skin.getTitleColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getTitleColor()));
            }
            return true;
        } else if ("selectBox".equals(element)) {
            if (view instanceof ImageView) {
                int color = ColorStateUtil.resolveIconColor(skin.isDarkContent());
                ImageViewCompat.setImageTintList((ImageView) view, StateListUtils.createColorStateList(color, skin.getThemeColor(), color));
            }
            return true;
        } else if ("buttonConfirm".equals(element)) {
            ViewUtils.setBackground(view, DrawableUtils.createButtonDrawable(skin.getThemeColor(), 872415231, 1000.0f));
            return true;
        } else {
            return super.applyTheme(skin, element, view);
        }
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        // After the base skin is applied, the empty view is themed and the list is registered with
        // ThemeManager for the divider tag.
        super.applyThemeSkin(skin);
        emptyView.applySkin(skin);
        ThemeManager.getInstance().register(recyclerView, DialogTags.RECYCLER_DIVIDER, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onBackPressed() {
        if (!isFolderMode() && currentSet.getId() == -6) {
            currentAdapter = folderAdapter;
            refreshView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_edit_clear) {
            searchEdit.setText("");
        } else if (id == R.id.main_info_selectall) {
            view.setSelected(!view.isSelected());
            musicAdapterReal.selectAll(view.isSelected());
        }
    }

    @Override
    protected void onDestroy() {
        BaseDialog.dismissAll();
        if (recyclerIndexController != null) {
            recyclerIndexController.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        currentSet = (MusicSet) selectableSets.get(position);
        updateSortMenuVisibility();
        loadData();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            KeyboardUtil.hideKeyboard(searchEdit, this);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(v.findViewById(R.id.status_bar_space));
        toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_music_select);
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        sortMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        toolbar.setOnMenuItemClickListener(item -> {
            if (R.id.menu_switch == item.getItemId()) {
                // When leaving folder mode or a folder's song list, the song list comes back with
                // the remembered set. When entering folder mode, the current set is remembered so
                // switching back returns to it.
                if (isFolderMode() || isSpecialSetSelected()) {
                    currentAdapter = musicAdapterReal;
                    currentSet = allSongsSet;
                } else {
                    currentAdapter = folderAdapter;
                    allSongsSet = currentSet;
                }
                refreshView();
                KeyboardUtil.hideKeyboard(searchEdit, ActivityMusicSelect.this);
            } else if (item.getItemId() == R.id.menu_sort) {
                // The popup needs the menu item's view as its anchor, and it is skipped if that
                // view can't be found.
                View menuView = toolbar.findViewById(item.getItemId());
                if (menuView != null) {
                    showSortMenu(menuView);
                }
            }
            return true;
        });
        selectAllBanner = v.findViewById(R.id.select_all_banner);
        selectAllGroup = v.findViewById(R.id.select_all_group);
        confirmButton = v.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(view -> {
            if (PermissionUtil.hasPermission()) {
                confirmSelection();
            }
        });
        musicAdapterReal = new MusicSelectAdapter(getLayoutInflater());
        folderAdapter = new MusicSetAdapter(getLayoutInflater());
        currentAdapter = musicAdapterReal;
        recyclerView = v.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(currentAdapter);
        musicAdapterReal.setSelectionListener(adapterListener);
        folderAdapter.setListener(folderListener);
        emptyView = new EmptyViewHelper(recyclerView, v.findViewById(R.id.layout_list_empty));
        selectAllIcon = v.findViewById(R.id.main_info_selectall);
        selectAllIcon.setOnClickListener(this);
        searchClearButton = findViewById(R.id.search_edit_clear);
        searchClearButton.setOnClickListener(this);
        searchEdit = v.findViewById(R.id.search_edit_text);
        // Search input is limited to 120 characters.
        EditTextUtil.limitLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener((textView, actionId, event) -> {
            // Returning false lets the default editor action handling continue after the keyboard
            // is hidden.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtil.hideKeyboard(searchEdit, this);
            }
            return false;
        });
        setSpinner = v.findViewById(R.id.main_info_spinner);
        fillSetList(null, currentSet.getId() == -6);
        setSpinner.setOnItemClickListener(this);
        RecyclerIndexBar indexBar = v.findViewById(R.id.recyclerview_index);
        recyclerIndexController = new IndexBarController(recyclerView, indexBar);
        loadData();
    }

    /**
     * Snapshot of the mode and sets taken when a load starts, which onPostExecute uses to discard
     * stale results.
     */
    private static class LoadRequest {
        boolean folderMode;
        MusicSet currentSet;
        MusicSet targetSet;
    }

    /**
     * Snapshot of the songs to add and the set they go into.
     */
    private static class AddMusicRequest {
        List musics;
        MusicSet targetSet;
    }

    /**
     * Only folderMusics is filled in folder mode; the other three fields are filled only in song
     * mode.
     */
    private static class LoadResult {
        List musics;
        List selectedMusics;
        List folderMusics;
        List sets;
    }

    /**
     * count is the number of songs added, which sets the delay of the playlist-change
     * notification.
     */
    private static class AddMusicResult {
        boolean success;
        int count;
    }
}
