/*
 * Shows one music set under a collapsing toolbar and puts a MusicListFragment for that set into a
 * child container. onViewReady reads the set and the app-wall flag from the arguments and sets up
 * the toolbar and app bar. setupViews then picks either a tall artwork header or a plain themed
 * toolbar, and starts a load through onMusicListChanged. That load runs runTask, then processTask,
 * which fills the same musicSet object, then onTaskResult, which refreshes title, artwork, menu
 * items and scroll collapse. Rename and delete events for the shown set update the title or leave
 * the screen; menu items open search, song selection or a popup for the set.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.index.RecyclerLocationView;

import anim.AnimUtil;
import artwork.AlbumArtLoader;
import artwork.ArtworkPaths;
import util.DimenUtil;
import util.ScreenUtils;
import app.dialog.menu.MusicBaseFragment;
import app.event.MusicSetDeleteEvent;
import app.event.MusicSetUpdateEvent;
import popup.MusicSetMenuPopup;
import data.MusicDataManager;
import theme.ThemeManager;
import app.ui.common.AppBarOffsetListener;
import helper.MusicSetUtil;
import helper.ToolbarUtil;

import media.music.musicplayer.R;

import dialog.BaseDialog;

public class MusicSetFragment extends MusicBaseFragment implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private MaskImageView maskImage;
    private CoordinatorLayout coordinatorLayout;
    private MusicSet musicSet;
    private MenuItem addMenuItem, appWallMenuItem;
    /**
     * Set only from the arguments in readMusicSet; false when none are given.
     */
    private boolean showAppWall;

    /**
     * Depends on musicSet and the views, so it must run after readMusicSet and the findViewById
     * calls in onViewReady.
     */
    private void setupViews() {
        toolbar.inflateMenu(R.menu.menu_fragment_music);
        addMenuItem = toolbar.getMenu().findItem(R.id.menu_add);
        appWallMenuItem = toolbar.getMenu().findItem(R.id.menu_appwall);

        toolbar.setTitle(MusicSetUtil.getTitle(musicSet));
        // 这几种列表显示大封面头部
        if (musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // The header takes 60% of the screen height, e.g. 1200px on a 2000px screen.
            params.height = (int) (ScreenUtils.getScreenHeight(activity) * 0.6f);
            collapsingToolbar.setLayoutParams(params);
            maskImage.setMaskColor(0x33000000);
            AlbumArtLoader.load(maskImage, musicSet, ArtworkPaths.getPath(musicSet.getId()));
            // This toolbar is tagged ignore and is not registered with ThemeManager; the other
            // branch registers it under the toolbar key.
            toolbar.setTag("ignore");
        } else {
            // Disabling the title here also stops onTaskResult from reloading artwork, since that
            // reload checks isTitleEnabled.
            collapsingToolbar.setTitleEnabled(false);
            ThemeManager.getInstance().addView(toolbar, "toolbar");
        }
        updateMenuVisibility();

        onMusicListChanged();
        // The child list fragment is added only while the fragment has a host;
        // commitAllowingStateLoss lets the commit go through even after state is saved.
        if (getHost() != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.main_child_fragment_container, MusicListFragment.newInstance(musicSet), MusicListFragment.class.getName()).commitAllowingStateLoss();
            ((BaseActivity) activity).updateFloatingViews();
        }
    }

    private void updateMenuVisibility() {
        // The items are null until setupViews inflates the menu.
        if (addMenuItem == null || appWallMenuItem == null) return;
        // Add shows only for sets with a positive id and at least one song, e.g. id 3 with 0 songs
        // hides it; the app wall shows only when the flag is on and the id is zero or below.
        boolean addVisible = musicSet.getId() > 0 && musicSet.getSongCount() > 0;
        boolean appWallVisible = showAppWall && musicSet.getId() <= 0;
        addMenuItem.setVisible(addVisible);
        appWallMenuItem.setVisible(appWallVisible);
    }


    /**
     * The set and flag go under the keys that readMusicSet reads back.
     */
    public static MusicSetFragment newInstance(MusicSet musicSet, boolean showWall) {
        MusicSetFragment fragment = new MusicSetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        bundle.putBoolean("showAppWall", showWall);
        fragment.setArguments(bundle);
        return fragment;
    }

    private MusicSet readMusicSet() {
        MusicSet musicSet = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            musicSet = bundle.getParcelable("set");
            showAppWall = bundle.getBoolean("showAppWall");
        }
        // A missing argument bundle or set falls back to the default set.
        if (musicSet == null) {
            musicSet = MusicSetUtil.getDefaultSet(activity);
        }
        return musicSet;
    }

    @Override
    public void onMusicListChanged() {
        // Any list change reloads the set and refreshes the header through onTaskResult.
        runTask();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    protected Object processTask(Object data) {
        // The set is loaded in place and the same object is returned; onTaskResult reads the field
        // rather than the result.
        MusicDataManager.getInstance().loadMusicSet(musicSet);
        return musicSet;
    }

    @Override
    protected void onViewReady(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        musicSet = readMusicSet();
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> handleBackPressed());
        ToolbarUtil.apply(toolbar);

        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        // Transparent scrims keep the artwork visible when the header collapses.
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        // The collapsed title sits at the end edge in right-to-left layouts and at the start edge
        // otherwise.
        if (DimenUtil.isRtl(activity)) {
            collapsingToolbar.setCollapsedTitleGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        } else {
            collapsingToolbar.setCollapsedTitleGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        maskImage = rootView.findViewById(R.id.musicset_album);
        AppBarLayout appBar = this.rootView.findViewById(R.id.appbar_layout);
        // App bar offset changes are passed to AppBarOffsetListener along with the artwork view.
        appBar.addOnOffsetChangedListener(new AppBarOffsetListener(maskImage));
        setupViews();
    }

    @Override
    protected void onTaskResult(Object data, Object taskData) {
        // Artwork is reloaded only for the tall-header sets and only while the activity is not
        // destroyed.
        if (collapsingToolbar.isTitleEnabled() && !((BaseActivity) activity).isDestroyed()) {
            AlbumArtLoader.load(maskImage, musicSet, ArtworkPaths.getPath(musicSet.getId()));
        }
        toolbar.setTitle(MusicSetUtil.getTitle(musicSet));
        // The collapsing layout copies the toolbar title.
        collapsingToolbar.setTitle(toolbar.getTitle());
        updateMenuVisibility();
        // The header collapses on scroll only while the set has songs.
        AnimUtil.setCollapseEnabled(coordinatorLayout, musicSet.getSongCount() > 0);
        ToolbarUtil.apply(toolbar);
    }

    @Override
    public void resetFloatingViews(CustomFloatingActionButton floatingActionButton, RecyclerLocationView recyclerLocationView) {
        super.resetFloatingViews(floatingActionButton, recyclerLocationView);
        // The child update is posted to the root view, then the child is looked up in the
        // container and given the same floating views, if the fragment still has a host.
        View root = rootView;
        if (root != null) {
            root.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        MusicBaseFragment fragment = (MusicBaseFragment) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
                        if (fragment != null) {
                            fragment.resetFloatingViews(floatingActionButton, recyclerLocationView);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onEventReceived(Object event) {
        super.onEventReceived(event);
        if (event instanceof MusicSetUpdateEvent) {
            MusicSetUpdateEvent updateEvent = (MusicSetUpdateEvent) event;
            MusicSet oldSet = updateEvent.getOldSet();
            MusicSet newSet = updateEvent.getNewSet();

            // Matching either the old or the new set catches the shown set whichever version it
            // equals; only the name is copied over.
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetUtil.getTitle(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
                ToolbarUtil.apply(toolbar);
            }
        } else if (event instanceof MusicSetDeleteEvent) {
            // Deleting the shown set closes this screen.
            if (((MusicSetDeleteEvent) event).getMusicSet().equals(musicSet)) {
                handleBackPressed();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // All open dialogs are dismissed before the view is torn down.
        BaseDialog.dismissAll();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every item, known or not, reports the click as handled.
        switch (item.getItemId()) {
            case R.id.menu_search:
                ActivitySearch.launch(activity);
                break;
            case R.id.menu_add:
                ActivityMusicSelect.start(activity, musicSet);
                break;
            case R.id.menu_more:
                View anchorView = toolbar.findViewById(item.getItemId());
                // The popup needs the toolbar view of the more item as its anchor; if it can't be
                // found, nothing is shown.
                if (anchorView == null) return true;
                MusicSetMenuPopup popup = new MusicSetMenuPopup(((BaseActivity) activity), musicSet);
                popup.show(anchorView);
                break;
        }
        return true;
    }
}
