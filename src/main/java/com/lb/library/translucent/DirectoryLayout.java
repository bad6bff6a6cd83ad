package com.lb.library.translucent;

/**
 * A root layout that paints the navigation bar area itself, so its colour can follow the screen
 * state (for example the sliding play panel).
 */
public interface DirectoryLayout {
    void setNavigationBarColor(int color);
}
