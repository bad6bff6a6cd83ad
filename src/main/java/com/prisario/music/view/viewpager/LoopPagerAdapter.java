package com.prisario.music.view.viewpager;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a LoopViewPager, made from holders. Subclasses create and bind holders for a real
 * position (0 to getCount() - 1); the pager repeats them so swiping past either end wraps round.
 */
public abstract class LoopPagerAdapter {
    private final List<PageHolder> holders = new ArrayList<>();
    private LoopViewPager pager;

    public static class PageHolder {
        public final View view;
        int position;
        int virtualPosition;

        public PageHolder(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }

    public abstract int getCount();

    /**
     * Whether the holder shows something other than the item now at its position.
     */
    public abstract boolean isItemChanged(PageHolder holder);

    public abstract void bindHolder(PageHolder holder);

    public abstract PageHolder createHolder(int position);

    /**
     * The holders of the pages that currently exist.
     */
    public List<PageHolder> getHolders() {
        return holders;
    }

    /**
     * Rebinds the pages whose item changed and lets the pager recount its pages.
     */
    public void notifyDataChanged() {
        if (pager != null) {
            pager.onDataChanged();
        }
    }

    void setPager(LoopViewPager pager) {
        this.pager = pager;
    }
}
