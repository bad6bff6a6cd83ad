/*
 * Shows the library screen: a toolbar over a tab strip and a ViewPager2 whose pages are child
 * fragments built from the tab configuration list in MainTabHelper. onViewReady loads that list
 * into pageConfigs before creating LibraryPagerAdapter, because the adapter reads it for page
 * count, titles and fragments. It then restores the saved tab index and posts one onTabSelected
 * call so the activity refreshes its menu and floating views. Menu clicks and floating-view resets
 * find the visible child by the adapter's fragment tag in the child fragment manager. onPause
 * writes the current page back to MainTabHelper, so it relies on onViewReady having set viewPager.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;

import java.util.List;

import app.dialog.menu.MusicBaseFragment;
import app.ui.common.MainTabHelper;
import ui.adapter.TabPagerAdapter;

import media.music.musicplayer.R;

import util.ScreenUtils;
import util.StatusBarUtil;
import util.ViewUtils;

public class LibraryFragment extends MusicBaseFragment implements TabLayout.OnTabSelectedListener, Toolbar.OnMenuItemClickListener {
    private Toolbar toolbar;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private LibraryPagerAdapter pagerAdapter;
    /**
     * Tab configuration list shared by the adapter, the start-index lookup and onPause; it is
     * assigned before the adapter is created.
     */
    private List pageConfigs;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_library;
    }

    @Override
    public void onViewReady(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_fragment_library);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(v -> handleBackPressed());
        // The title view is inflated without a parent and then added to the toolbar with
        // MATCH_PARENT (-1) width and height so it fills the toolbar.
        View title = layoutInflater.inflate(R.layout.layout_library_title, null);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(-1, -1);
        toolbar.addView(title, params);
        ((TextView) title.findViewById(R.id.appwall_title)).setText(((BaseActivity) activity).getString(R
                .string.library).toUpperCase());
        tabLayout = view.findViewById(R.id.tab_layout);
        // Safe to call before the pager exists, because adjustTabWidths defers its work to the tab
        // layout's next layout pass, after attachTabs has created the tabs.
        adjustTabWidths();
        viewPager = view.findViewById(R.id.view_pager);
        pageConfigs = MainTabHelper.loadTabList();
        pagerAdapter = new LibraryPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.attachTabs(tabLayout, viewPager);
        tabLayout.addOnTabSelectedListener(this);
        int index = MainTabHelper.findCurrentTabIndex(pageConfigs);
        // Jumps without smooth scrolling. If the index is already the selected tab (for example
        // 0), no selection callback fires, which is why the post on the next line calls
        // onTabSelected itself.
        viewPager.setCurrentItem(index, false);
        viewPager.post(() -> onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem())));
    }

    @Override
    protected void onDarkModeChanged(boolean dark) {
        super.onDarkModeChanged(dark);
        if (null != tabLayout) {
            // The lookup uses the pager's current item, so it assumes viewPager was set along with
            // tabLayout in onViewReady.
            TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
            if (null != tab) {
                // Selects the current tab again after the next layout so the tab strip redraws its
                // selection once the mode change has been applied.
                ViewUtils.postOnLayout(tabLayout, tab::select);
            }
        }
    }

    @Override
    public void resetFloatingViews(CustomFloatingActionButton fab, RecyclerLocationView recyclerLocationView) {
        if (null != viewPager) {
            // Posting defers the lookup until the pager has attached the child for the current
            // position; the tag uses the same scheme as onMenuItemClick.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MusicBaseFragment baseFragment = (MusicBaseFragment) getChildFragmentManager()
                                .findFragmentByTag(pagerAdapter.fragmentTag(viewPager.getId(), viewPager.getCurrentItem()));
                        if (baseFragment != null) {
                            baseFragment.resetFloatingViews(fab, recyclerLocationView);
                        } else {
                            // With no child for that tag yet, the button is detached from any
                            // list.
                            fab.attach(null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            super.resetFloatingViews(fab, recyclerLocationView);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            ActivitySearch.launch(activity);
        } else if (item.getItemId() == R.id.menu_more) {
            // Looks up the toolbar's on-screen view for the "more" item to use as the popup
            // anchor; a null view or a detached fragment (null host) ends the click here.
            View view = ((BaseActivity) activity).findViewById(item.getItemId());
            if (view != null && getHost() != null) {
                String fragmentTag = pagerAdapter.fragmentTag(viewPager.getId(), viewPager.getCurrentItem());
                Fragment fragment = getChildFragmentManager().findFragmentByTag(fragmentTag);
                // Only these two child types have an options popup; other pages ignore the "more"
                // item.
                if (fragment instanceof MusicListFragment) {
                    ((MusicListFragment) fragment).showOptionsMenu(view);
                } else if (fragment instanceof MusicSetListFragment) {
                    ((MusicSetListFragment) fragment).showMenu(view);
                }
            }
        }
        // Every item counts as handled, including ones not matched above.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MainTabHelper.setCurrentVisibleTab(pageConfigs, viewPager.getCurrentItem());
    }

    private void adjustTabWidths() {
        if (null != tabLayout) {
            // Each tab is at least a quarter of the screen width
            ViewUtils.postOnLayout(tabLayout, new Runnable() {
                @Override
                public void run() {
                    // Example: on a 1080 px wide screen each tab gets at least 270 px, so five
                    // tabs need at least 1350 px.
                    final int width = ScreenUtils.getScreenWidth(activity) / 4;
                    final int tabCount = tabLayout.getTabCount();
                    for (int index = 0; index < tabCount; ++index) {
                        TabLayout.Tab tab = tabLayout.getTabAt(index);
                        if (null != tab) {
                            tab.view.setMinimumWidth(width);
                        }
                    }
                }
            });
        }
    }

    /**
     * The page count, titles and fragments all come from pageConfigs through MainTabHelper, with
     * each position mapped to a tab id by getTabIdAt.
     */
    private final class LibraryPagerAdapter extends TabPagerAdapter {

        public LibraryPagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public String getPageTitle(int position) {
            return MainTabHelper.tabTitle(activity, MainTabHelper.getTabIdAt(pageConfigs, position), true);
        }

        @Override
        public Fragment createFragment(int position) {
            return MainTabHelper.getTabFragment(activity, MainTabHelper.getTabIdAt(pageConfigs, position));
        }

        @Override
        public int getItemCount() {
            return MainTabHelper.countVisibleTabs(pageConfigs);
        }
    }

    /**
     * Called for real tab changes and once after the view is set up; it makes the activity rebuild
     * its options menu and refresh its floating views for the new page.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ((BaseActivity) activity).invalidateOptionsMenu();
        ((BaseActivity) activity).updateFloatingViews();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
