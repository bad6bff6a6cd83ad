package com.prisario.music.view.index;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import common.MusicLayoutHelper;

/**
 * Links a list with its RecyclerIndexBar. From the shown items it builds the section letters
 * (first letter of each title or name, "#" for anything else) and the first item of each;
 * touching a letter scrolls there, and scrolling the list highlights the letter on screen. A
 * layout helper, when set, maps item indexes to adapter positions past headers and banners.
 */
public class IndexBarController {
    private final RecyclerView recyclerView;
    private final RecyclerIndexBar indexBar;
    private final List<String> letters = new ArrayList<>();
    /**
     * Index of the first item of each section in letters, same order.
     */
    private final List<Integer> firstItems = new ArrayList<>();
    private List<?> items = new ArrayList<>();
    private boolean visible = true;
    private MusicLayoutHelper layoutHelper;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateCurrent();
        }
    };

    public IndexBarController(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = indexBar;
        indexBar.setOnIndexChangedListener(this::scrollToSection);
        recyclerView.addOnScrollListener(scrollListener);
        indexBar.setVisibility(View.GONE);
    }

    public void setLayoutHelper(MusicLayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
    }

    public void setBannerHelper(MusicLayoutHelper layoutHelper) {
        setLayoutHelper(layoutHelper);
    }

    public void setData(MusicSet musicSet, List<?> musics) {
        update(musics, true);
    }

    public void setData(List<?> items) {
        update(items, true);
    }

    public void setData(int setId, List<?> sets) {
        update(sets, true);
    }

    public void update(int setId, List<?> items) {
        update(items, true);
    }

    public void updateForFolder(int setId, List<?> folders, boolean visible) {
        update(folders, visible);
    }

    public void updateForSet(MusicSet musicSet, List<?> musics, boolean visible) {
        update(musics, visible);
    }

    private void update(List<?> items, boolean visible) {
        this.items = items != null ? items : new ArrayList<>();
        this.visible = visible;
        refresh();
    }

    /**
     * Rebuilds the sections from the items last given, after they changed in place.
     */
    public void refresh() {
        letters.clear();
        firstItems.clear();
        for (int i = 0; i < items.size(); i++) {
            String letter = letterOf(items.get(i));
            if (!letters.contains(letter)) {
                letters.add(letter);
                firstItems.add(i);
            }
        }
        indexBar.setIndexes(letters);
        indexBar.setVisibility(visible && letters.size() > 1 ? View.VISIBLE : View.GONE);
        updateCurrent();
    }

    /**
     * Called after the list got a new layout manager.
     */
    public void reset() {
        refresh();
    }

    public void release() {
        recyclerView.removeOnScrollListener(scrollListener);
        indexBar.setOnIndexChangedListener(null);
    }

    private static String letterOf(Object item) {
        String label;
        if (item instanceof Music) {
            label = ((Music) item).getTitle();
        } else if (item instanceof MusicSet) {
            label = ((MusicSet) item).getName();
        } else if (item instanceof LyricFile) {
            label = ((LyricFile) item).getTitle();
        } else {
            label = String.valueOf(item);
        }
        if (label != null) {
            label = label.trim();
            if (!label.isEmpty() && Character.isLetter(label.charAt(0))) {
                return String.valueOf(Character.toUpperCase(label.charAt(0)));
            }
        }
        return "#";
    }

    private int toAdapterPosition(int itemIndex) {
        return layoutHelper != null ? layoutHelper.toAdapterPosition(itemIndex) : itemIndex;
    }

    private void scrollToSection(int section) {
        if (section < 0 || section >= firstItems.size()) {
            return;
        }
        int position = toAdapterPosition(firstItems.get(section));
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    private void updateCurrent() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager) || items.isEmpty()) {
            return;
        }
        int first = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        // The first item shown is the last one whose adapter position is not below the first
        // visible row, so headers above the items count as the first section.
        int itemIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            if (toAdapterPosition(i) <= first) {
                itemIndex = i;
            } else {
                break;
            }
        }
        indexBar.setCurrentIndex(letters.indexOf(letterOf(items.get(itemIndex))));
    }
}
