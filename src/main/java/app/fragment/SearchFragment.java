/*
 * Runs the library search screen. A SearchView in the toolbar filters a sectioned list of songs,
 * albums, artists, folders and playlists, and an optional row hands the query to the YouTube
 * search screen. onViewReady builds the views and the adapter. runTask then snapshots the current
 * sections so that processTask can rebuild all five while keeping each one's expanded state, and
 * onTaskResult installs them and updates the empty view. Typing sets the adapter's query, and
 * clicks on results play songs or open sets and their menus.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityYoutubeMusic;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import search.FolderListItem;
import search.HiddenFolderItem;
import search.MusicSetItem;
import search.SearchAdapter;
import search.SearchSection;

import java.util.ArrayList;
import java.util.List;

import app.ui.common.EmptyViewHelper;

import theme.ThemeManager;
import theme.ThemeSkin;

import media.music.musicplayer.R;

import util.DensityUtils;
import util.DrawableUtils;
import util.EditTextUtil;
import util.KeyboardUtil;
import util.ListUtils;
import util.ObjectUtils;
import util.PermissionUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import ui.dialog.MusicMenuDialog;
import ui.dialog.MusicSetMenuDialog;

import data.MusicDataManager;

import helper.AppSettings;

import player.control.AudioController;

import app.dialog.menu.MusicBaseFragment;

public class SearchFragment extends MusicBaseFragment implements SearchView.OnQueryTextListener, SearchAdapter.OnItemClickListener {

    private View youtubeItem;
    private TextView youtubeDesc;
    private boolean showYoutube;
    private Toolbar toolbar;
    private SearchView searchView;
    /**
     * One all-music set reused as the song source for loading, for queue-0 playback and for the
     * song menu.
     */
    private final MusicSet allMusicSet = MusicSet.createAllMusicSet();
    private EmptyViewHelper listHelper;
    private MusicRecyclerView recyclerView;
    private SearchAdapter searchAdapter;
    /**
     * Stays false until the first onTaskResult, so updateEmptyState cannot show the empty view
     * while loading is still in progress.
     */
    private boolean dataLoaded;

    /**
     * Returns the Music of the first section's items: all of them when folderOnly is true,
     * otherwise only the visible ones. It returns null when there are no sections, when the
     * section is empty, or when its first item is not a HiddenFolderItem. For example, a first
     * section whose visible items are three songs gives a list of three songs.
     */
    private static List getSearchSongs(SearchAdapter adapter, boolean folderOnly) {
        List sections = adapter.getSections();
        if (ListUtils.size(sections) == 0) return null;
        SearchSection songSection = (SearchSection) sections.get(0);
        List songs = folderOnly ? songSection.getAllItems() : songSection.getVisibleItems();
        if (ListUtils.size(songs) == 0) return null;
        Object first = songs.get(0);
        if (!(first instanceof HiddenFolderItem)) return null;
        return ListUtils.map(songs, n -> ((HiddenFolderItem) n).getMusic());
    }

    private void updateEmptyState() {
        if (dataLoaded && searchAdapter != null) {
            // Shows the empty view only when the adapter has no items, for example after a query
            // matches nothing.
            if (searchAdapter.getItemCount() > 0) {
                listHelper.hide();
            } else {
                listHelper.show();
            }
        }
    }

    private void clearSearchFocus() {
        final ViewGroup contentView = (ViewGroup) ((BaseActivity) activity).findViewById(android.R.id.content);
        // Clears focus from the whole content view 50 ms later, through the view's message queue
        // rather than at once.
        contentView.postDelayed(contentView::clearFocus, 50L);
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onMusicListChanged() {
        runTask();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected void runTask() {
        // Copies the adapter's current sections into a new list and passes it to runInBackground.
        // processTask receives that list as object and uses it to restore the expanded states.
        List oldSections = new ArrayList();
        if (searchAdapter.getSectionCount() > 0) {
            oldSections.addAll(searchAdapter.getSections());
        }
        super.runInBackground(oldSections);
    }

    @Override
    protected Object processTask(Object object) {
        List oldSections = (List) ObjectUtils.cast(object);
        List newSections = new ArrayList(4);
        // songs
        SearchSection songSection = new SearchSection(R.string.songs);
        songSection.setMusicList(MusicDataManager.getInstance().getMusicList(allMusicSet));
        // Section i keeps the expanded state of old section i when the snapshot has one, and
        // otherwise starts expanded. On the first load every section is expanded; a collapsed
        // albums section stays collapsed after a reload. The section order here must match the
        // order of the old list.
        songSection.setExpanded(oldSections.size() <= 0 || ((SearchSection) oldSections.get(0)).isExpanded());
        newSections.add(songSection);
        // albums
        List albums = MusicDataManager.getInstance().getMusicSets(-5);
        SearchSection albumSection = new SearchSection(R.string.albums);
        albumSection.setMusicSetList(albums);
        albumSection.setExpanded(oldSections.size() <= 1 || ((SearchSection) oldSections.get(1)).isExpanded());
        newSections.add(albumSection);
        // artist
        List artists = MusicDataManager.getInstance().getMusicSets(-4);
        SearchSection artistSection = new SearchSection(R.string.artists);
        artistSection.setMusicSetList(artists);
        artistSection.setExpanded(oldSections.size() <= 2 || ((SearchSection) oldSections.get(2)).isExpanded());
        newSections.add(artistSection);
        // folder
        List folders = MusicDataManager.getInstance().getMusicSets(-6);
        SearchSection folderSection = new SearchSection(R.string.folders);
        folderSection.setMusicSetList(folders);
        folderSection.setExpanded(oldSections.size() <= 3 || ((SearchSection) oldSections.get(3)).isExpanded());
        newSections.add(folderSection);
        // playlist
        List playlists = MusicDataManager.getInstance().getPlaylists(true);
        SearchSection listSection = new SearchSection(R.string.playlists);
        listSection.setMusicSetList(playlists);
        listSection.setExpanded(oldSections.size() <= 4 || ((SearchSection) oldSections.get(4)).isExpanded());
        newSections.add(listSection);
        return newSections;
    }

    @Override
    public void handleBackPressed() {
        // Hides the keyboard before the base class handles back.
        KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
        super.handleBackPressed();
    }

    @Override
    public void onViewReady(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view1 -> handleBackPressed());
        // The YouTube row stays enabled unless show_youtube_search is false. Tapping it starts the
        // YouTube screen with the current query text.
        showYoutube = AppSettings.getInstance().getBoolean("show_youtube_search", true);
        youtubeItem = view.findViewById(R.id.item_youtube);
        youtubeDesc = youtubeItem.findViewById(R.id.item_des);
        youtubeItem.setOnClickListener(v -> ActivityYoutubeMusic.launch(activity, EditTextUtil.getText(searchView.getEditText(), false)));
        searchView = new SearchView(activity);
        // The SearchView is created in code. 100 ms later its edit text takes focus and the
        // keyboard opens.
        searchView.postDelayed(() -> {
            View edittext = searchView.getEditText();
            edittext.requestFocus();
            KeyboardUtil.showKeyboard(edittext, activity);
        }, 100L);
        searchView.setOnQueryTextListener(this);
        // Full width (-1, MATCH_PARENT) and wrapped height (-2, WRAP_CONTENT) inside the toolbar.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(-1, -2);
        toolbar.addView(searchView, layoutParams);

        recyclerView = view.findViewById(R.id.recyclerview);
        // The empty view sits 72 dp from the top, offers a library scan and the hidden folders
        // screen, and starts in the loading state.
        listHelper = new EmptyViewHelper(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        listHelper.setLoading(true);
        listHelper.setTopMargin(DensityUtils.dp2px(activity, 72f));
        listHelper.setScanVisible(true);
        listHelper.setScanText(((BaseActivity) activity).getString(R.string.scan_library));
        listHelper.setScanIcon(((BaseActivity) activity).getDrawable(R.drawable.vector_left_menu_scan));
        listHelper.setScanClickListener(v -> ScanMusicActivity.start(activity, true));
        listHelper.setLoading(true);
        listHelper.setHiddenFoldersVisible(true);
        listHelper.setHiddenFoldersText(((BaseActivity) activity).getString(R.string.hidden_folders));
        listHelper.setHiddenFoldersClickListener(v -> ActivityHiddenFolders.start(activity));
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter must exist before onMusicListChanged, because runTask reads its sections,
        // and before applyThemeSkin, which rebinds it.
        searchAdapter = new SearchAdapter(activity);
        searchAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(searchAdapter);
        onMusicListChanged();
        applyThemeSkin(ThemeManager.getInstance().getCurrentSkin());
    }

    @Override
    protected void onTaskResult(Object object, Object result) {
        // Ends loading, installs the sections and marks the data as loaded, then chooses between
        // the list and the empty view.
        listHelper.setLoading(false);
        searchAdapter.setSections((List) result);
        dataLoaded = true;
        updateEmptyState();
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        // Gives the row tagged youtubeItemView a round pressed background with a radius of 1000: a
        // faint dark overlay in light themes and a faint light one in dark themes. Other tags go
        // to the base class.
        if ("youtubeItemView".equals(tag)) {
            view.setBackground(DrawableUtils.createRoundPressedDrawable((skin.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF), skin.getThemeColor(), 1000f));
            return true;
        }
        return super.applyTheme(skin, tag, view);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The YouTube row shows the raw text and is hidden when it is disabled or the text is
        // empty. The adapter gets the text trimmed and lower-cased, so "  Rock " filters as
        // "rock".
        youtubeDesc.setText(newText);
        ViewUtils.setGone(youtubeItem, !showYoutube || newText.isEmpty());
        searchAdapter.setQuery(newText.trim().toLowerCase());
        updateEmptyState();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard, because filtering already follows each text change.
        KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }

    @Override
    public void onMusicChanged(Music music) {
        // Rebinds every row, then clears focus after a short delay.
        searchAdapter.notifyItemRangeChanged(0, searchAdapter.getItemCount());
        clearSearchFocus();
    }

    @Override
    public void applyThemeSkin(ThemeSkin skin) {
        // Rebinds all rows after the base class applies the skin, so the list picks up the new
        // colors.
        super.applyThemeSkin(skin);
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, FolderListItem item) {
        // Hides the keyboard first. Song items, where isMusic is true, either play or open the
        // song menu; set items open the set's song list or its menu. The menu button is told apart
        // by the view id music_item_menu, and both menus need PermissionUtil.check to pass.
        KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
        if (item.isMusic()) {
            Music music = ((HiddenFolderItem) item).getMusic();
            if (view.getId() != R.id.music_item_menu) {
                AppSettings setting = AppSettings.getInstance();
                // Either plays only the tapped song, or plays all songs (queue for searching 0) or
                // the songs section with this song as the start. With search play mode 1 that is
                // all of the section's songs, otherwise only the visible ones. getSearchSongs may
                // return null here.
                if (setting.isPlaySingle()) {
                    AudioController.getInstance().playMusicWithMode(music, 1);
                } else {
                    List currentSongs = setting.getQueueForSearching() == 0 ? MusicDataManager.getInstance().getMusicList(allMusicSet)
                            : getSearchSongs(searchAdapter, setting.getSearchPlayMode() == 1);
                    AudioController.getInstance().setMusicAndPlay(currentSongs, music, 2);
                }
            } else {
                if (PermissionUtil.check()) {
                    MusicMenuDialog.newInstance(music, allMusicSet).show(getActivityFragmentManager(), null);
                }
            }
        } else {
            MusicSet musicSet = ((MusicSetItem) item).getMusicSet();
            if (view.getId() != R.id.music_item_menu) {
                ActivityAlbumMusic.start(activity, musicSet);
            } else {
                if (PermissionUtil.check()) {
                    MusicSetMenuDialog.newInstance(musicSet).show(getActivityFragmentManager(), null);
                }
            }
        }
    }
}
