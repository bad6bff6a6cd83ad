/*
 * Hosts a folder screen: when its view is ready it titles and wires the toolbar, then places a
 * MusicSetListFragment in the child container. Toolbar menu clicks either open search or pass the
 * overflow action to whichever list fragment currently fills that container.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.dialog.menu.MusicBaseFragment;

import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;

import media.music.musicplayer.R;

import util.StatusBarUtil;

public class FolderFragment extends MusicBaseFragment implements Toolbar.OnMenuItemClickListener {
    private Toolbar toolbar;

    public static FolderFragment newInstance() {
        return new FolderFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_folder;
    }

    @Override
    protected void onViewReady(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.addStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(((BaseActivity) activity).getString(R.string.folder).toUpperCase());
        toolbar.setNavigationOnClickListener(v -> handleBackPressed());
        toolbar.inflateMenu(R.menu.menu_fragment_album);
        toolbar.setOnMenuItemClickListener(this);
        // The list is added through getChildFragmentManager, so its lifetime follows this
        // fragment. Using replace rather than add swaps out any fragment already in the container,
        // leaving a single list.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, MusicSetListFragment.newInstance(-6)).commit();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            ActivitySearch.launch(activity);
        } else if (id == R.id.menu_more) {
            // The menu item's own on-screen view is looked up by its id so the popup can anchor to
            // it.
            View anchorView = ((BaseActivity) activity).findViewById(item.getItemId());
            // If that view or the host is gone, nothing is shown, but the click is still reported
            // as handled.
            if (anchorView == null || getHost() == null) {
                return true;
            }
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment instanceof MusicSetListFragment) {
                ((MusicSetListFragment) fragment).showMenu(anchorView);
            }
        }
        return true;
    }

}
