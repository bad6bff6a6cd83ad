/*
 * Pager adapter with one page per ThemeGroup, each page holding a grid of that group's themes
 * backed by its own ThemeGridAdapter. Adapter-wide state (the selected theme, the item click
 * listener and wide mode) lives in the outer class; each setter stores the value and then pushes
 * it into every live ThemePageHolder from getHolders. Adding or removing a theme touches only the
 * group flagged isAll and the pages currently bound to it. The first time the all-group page binds
 * with the selected theme present, its grid scrolls to that theme.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import decoration.PaddingItemDecoration;
import listener.ItemClickListener;
import media.music.musicplayer.R;
import pager.BasePagerAdapter;
import app.theme.Theme;
import app.theme.ThemeGroup;
import util.EditableUtil;
import util.ListUtils;
import util.ScreenUtils;

import java.util.List;

public class ThemePagerAdapter extends BasePagerAdapter {
    private Theme selectedTheme;
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    private List themes;
    private ItemClickListener themeSource;
    private boolean wideMode;
    /**
     * Cleared after the first successful scroll to the selected theme and not set again in this
     * class, so that scroll happens once per adapter.
     */
    private boolean scrollPending = true;

    public ThemePagerAdapter(BaseActivity baseActivity) {
        this.activity = baseActivity;
        this.inflater = baseActivity.getLayoutInflater();
    }

    public void addTheme(Theme theme) {
        // Only the group for which isAll is true takes new themes; with no such group, or with the
        // theme already present, nothing changes.
        ThemeGroup group = (ThemeGroup) ListUtils.find(this.themes, item -> ((ThemeGroup) item).isAll());
        if (group != null && !group.getPictures().contains(theme)) {
            group.addPicture(theme);
            for (PageHolder holder : getHolders()) {
                ThemePageHolder themePageHolder = (ThemePageHolder) holder;
                if (themePageHolder.boundTheme != null && themePageHolder.boundTheme.isAll()) {
                    // The theme was appended, so the insert is announced at the group's last index
                    // on each page bound to that group.
                    themePageHolder.insertThemeAt(group.getPictures().size() - 1);
                }
            }
        }
    }

    public Theme getSelectedTheme() {
        return this.selectedTheme;
    }

    public List getThemes() {
        return this.themes;
    }

    public void removeTheme(Theme theme) {
        for (PageHolder holder : getHolders()) {
            ThemePageHolder themePageHolder = (ThemePageHolder) holder;
            if (themePageHolder.boundTheme != null && themePageHolder.boundTheme.isAll()) {
                // Each page bound to the all group removes the theme from that group's pictures
                // and then announces the removal at the same index.
                int indexOf = themePageHolder.boundTheme.getPictures().indexOf(theme);
                if (indexOf >= 0) {
                    themePageHolder.boundTheme.getPictures().remove(indexOf);
                    themePageHolder.removeThemeAt(indexOf);
                }
            }
        }
    }

    public void setSelectedTheme(Theme theme) {
        this.selectedTheme = theme;
        for (PageHolder holder : getHolders()) {
            ((ThemePageHolder) holder).syncTheme();
        }
    }

    /**
     * The pager is told first, then pages still in range rebind at once to the group now at their
     * position.
     */
    public void setThemes(List list) {
        this.themes = list;
        notifyDataSetChanged();
        for (PageHolder holder : getHolders()) {
            int position = holder.getPosition();
            ThemePageHolder themePageHolder = (ThemePageHolder) holder;
            if (!ListUtils.isInvalidIndex(list, position)) {
                themePageHolder.bind((ThemeGroup) list.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(this.themes);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (ListUtils.isInvalidIndex(this.themes, position)) {
            // Fallback label for positions outside the list.
            return "Unknown";
        }
        return ((ThemeGroup) this.themes.get(position)).getLabel(this.activity);
    }

    @Override
    public boolean isViewForItem(PageHolder holder) {
        // Compares by identity, so a new ThemeGroup object at the same position counts as a
        // different item.
        return this.themes.get(holder.getPosition()) == ((ThemePageHolder) holder).boundTheme;
    }

    @Override
    public void bindItem(PageHolder holder) {
        ((ThemePageHolder) holder).bind((ThemeGroup) this.themes.get(holder.getPosition()));
    }

    @Override
    public PageHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        return new ThemePageHolder(this.inflater.inflate(R.layout.activity_theme_pager_item, viewGroup, false));
    }

    public void setThemeSource(ItemClickListener listener) {
        this.themeSource = listener;
        for (PageHolder holder : getHolders()) {
            ((ThemePageHolder) holder).themeAdapter.setListener(listener);
        }
    }

    public void setWideMode(boolean wideMode) {
        this.wideMode = wideMode;
        for (PageHolder holder : getHolders()) {
            ((ThemePageHolder) holder).updateSpanCount();
        }
    }

    private class ThemePageHolder extends PageHolder {
        private ThemeGroup boundTheme;
        private final RecyclerView recyclerView;
        private final ThemeGridAdapter themeAdapter;

        public ThemePageHolder(View view) {
            super(view);
            view.setOnClickListener(null);
            view.setClickable(false);
            RecyclerView themeRecycler = (RecyclerView) view.findViewById(R.id.theme_recycler_view);
            this.recyclerView = themeRecycler;
            themeRecycler.setLayoutManager(new GridLayoutManager(view.getContext(), columnCount(view.getContext(), ThemePagerAdapter.this.wideMode)));
            this.recyclerView.addItemDecoration(new PaddingItemDecoration(this.recyclerView.getPaddingLeft()));
            ThemeGridAdapter pageAdapter = new ThemeGridAdapter(ThemePagerAdapter.this.inflater);
            this.themeAdapter = pageAdapter;
            // The new page starts from the adapter's current selection and click listener; later
            // changes arrive via syncTheme and setThemeSource.
            pageAdapter.addItem(ThemePagerAdapter.this.selectedTheme);
            // The listener is read when the page is created; a later setThemeSource pushes it to
            // existing pages.
            this.themeAdapter.setListener(ThemePagerAdapter.this.themeSource);
            this.recyclerView.setAdapter(this.themeAdapter);
        }

        /**
         * 3 columns, or 4 on a wide screen, plus one in wide mode; e.g. a wide screen in wide mode
         * gives 5.
         */
        private int columnCount(Context context, boolean wide) {
            int columns;
            if (ScreenUtils.isWideScreen(context)) {
                columns = 4;
            } else {
                columns = 3;
            }
            if (wide) {
                return columns + 1;
            }
            return columns;
        }

        /**
         * Order within bind: new data, the one-time scroll, selection sync, then the column count
         * check.
         */
        public void bind(ThemeGroup themeGroup) {
            this.boundTheme = themeGroup;
            this.themeAdapter.setThemeData(themeGroup);
            // Scroll once to the currently selected theme in the "all" group.
            if (themeGroup.isAll() && ThemePagerAdapter.this.scrollPending) {
                int index = ListUtils.indexOf(themeGroup.getPictures(),
                        item -> EditableUtil.isEqual((Theme) item, ThemePagerAdapter.this.selectedTheme));
                if (index >= 0) {
                    this.recyclerView.scrollToPosition(index);
                    ThemePagerAdapter.this.scrollPending = false;
                }
            }
            syncTheme();
            updateSpanCount();
        }

        public void syncTheme() {
            // Compares by reference and hands the selected theme to addItem only when the grid's
            // data differs from it.
            if (this.themeAdapter.getData() != ThemePagerAdapter.this.selectedTheme) {
                this.themeAdapter.addItem(ThemePagerAdapter.this.selectedTheme);
            }
        }

        public void insertThemeAt(int position) {
            // Out-of-range positions are ignored; an in-range one is announced and scrolled to the
            // top, which applies because GridLayoutManager is a LinearLayoutManager.
            if (position >= 0 && position < this.themeAdapter.getItemCount()) {
                this.themeAdapter.notifyItemInserted(position);
                RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
                }
            }
        }

        public void updateSpanCount() {
            int columnCount = columnCount(this.itemView.getContext(), ThemePagerAdapter.this.wideMode);
            GridLayoutManager gridLayoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
            // Keeps the existing manager when the count already matches, so a rebind does not
            // replace it needlessly.
            if (gridLayoutManager != null && gridLayoutManager.getSpanCount() == columnCount) {
                return;
            }
            this.recyclerView.setLayoutManager(new GridLayoutManager(this.itemView.getContext(), columnCount));
        }

        public void removeThemeAt(int position) {
            this.themeAdapter.notifyItemRemoved(position);
        }
    }
}
