/*
 * Base for tabbed pages on FragmentStateAdapter. Subclasses supply page titles. attachTabs links a
 * TabLayout to the ViewPager2 so each tab's text comes from getPageTitle, and fragmentTag rebuilds
 * the tag under which the page fragment for a position is stored.
 */
package ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.MusicTabLayoutMediator;
import com.google.android.material.tabs.TabLayout;

public abstract class TabPagerAdapter extends FragmentStateAdapter {
    public TabPagerAdapter(@NonNull Fragment f) {
        super(f);
    }

    public TabPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    public String fragmentTag(int viewPagerId, int pos) {
        // FragmentStateAdapter adds each page fragment under the tag "f" followed by its item id,
        // so this tag finds the fragment for pos in the fragment manager.
        return "f" + getItemId(pos);
    }

    public abstract String getPageTitle(int position);

    public void attachTabs(TabLayout tabs, ViewPager2 viewPager) {
        new MusicTabLayoutMediator(tabs, viewPager,
                (tab, position) -> tab.setText(getPageTitle(position))).attach();
    }
}
