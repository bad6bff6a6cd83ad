/*
 * Hosts the home screen: it keeps the drawer layout and puts the main, mini player and sidebar
 * fragments into their containers. Other classes call openDrawer or getDrawerLayout to control the
 * drawer.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prisario.music.activity.base.BaseActivity;

import app.fragment.BottomControlFragment;
import app.fragment.MainFragment;
import app.fragment.SidebarFragment;
import media.music.musicplayer.R;

/** The home screen: MainFragment's tiles, the drawer (SidebarFragment) and the mini player. */
public class MainActivity extends BaseActivity {
    private DrawerLayout drawerLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        drawerLayout = view.findViewById(R.id.drawer_layout);
        // Fragments are added only on first creation; after recreation the fragment manager
        // restores them, and replacing them again would swap in new instances.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                    .replace(R.id.main_bottom_control_container, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .replace(R.id.main_sidebar_container, new SidebarFragment(), SidebarFragment.class.getSimpleName())
                    .commit();
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Opens the drawer from the start edge, which is left in left-to-right layouts.
     */
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }
}
