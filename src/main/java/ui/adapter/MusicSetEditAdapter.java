/*
 * Base adapter for choosing play lists on the set-edit screen. Each MusicSet is shown with a
 * checkbox in a list or grid layout. Subclasses supply the holder through createViewHolder and
 * fill in the artwork in bindExtra, while the base bind sets the texts and reads the checkbox
 * state from the shared selection collection. Tapping a row toggles that set in the collection and
 * asks the activity to update its selected count. As a ThemeListener, it builds the checkbox
 * drawables for the "selectBox2" and "circleBox" theme tags.
 */
package ui.adapter;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.Collection;
import java.util.List;

import media.music.musicplayer.R;

import helper.MusicSetUtil;
import common.TextStyleHelper;
import res.DrawableLoader;
import theme.ThemeColors;
import theme.ThemeListener;
import theme.ThemeManager;
import theme.ThemeSkin;
import util.StateListUtils;
import util.DrawableUtils;
import util.ListUtils;
import util.ViewUtils;

/**
 * 基础播放列表编辑适配器
 */
public abstract class MusicSetEditAdapter extends SectionScrollAdapter implements ThemeListener {
    // 播放列表图标是否为网格样式
    public boolean gridMode;
    protected final LayoutInflater inflater;
    protected final ActivityMusicSetEdit activity;
    protected final RecyclerView recyclerView;
    /**
     * Read by subclasses when sizing rows; the setter does not trigger a rebind.
     */
    protected boolean selectable;
    protected final List items;
    /**
     * Shared with the caller; rows add sets to it and remove them directly.
     */
    protected final Collection selection;

    public MusicSetEditAdapter(ActivityMusicSetEdit activityMusicSetEdit, RecyclerView recyclerView, List list, Collection collection) {
        this.inflater = activityMusicSetEdit.getLayoutInflater();
        this.activity = activityMusicSetEdit;
        this.recyclerView = recyclerView;
        this.items = list;
        this.selection = collection;
    }

    @Override
    public boolean applyTheme(ThemeSkin theme, Object obj, View view) {
        // The unselected look stacks a tinted background under an outline tinted with the dimmed
        // border colour; the selected icon is tinted with the primary colour.
        if ("selectBox2".equals(obj)) {
            if (view instanceof ImageView) {
                Drawable background = DrawableUtils.tint(DrawableLoader.getDrawable(activity, R.drawable.vector_multi_select_unselected_bg), 855638016);
                Drawable outline = DrawableUtils.tint(DrawableLoader.getDrawable(activity, R.drawable.vector_multi_select_unselected), ThemeColors.getDimmedColor(theme.getBorderColor()));
                Drawable selected = DrawableUtils.tint(DrawableLoader.getDrawable(activity, R.drawable.vector_multi_select_selected), theme.getPrimaryColor());
                ((ImageView) view).setImageDrawable(StateListUtils.createStateDrawable(
                        new LayerDrawable(new Drawable[]{background, outline}), selected, null));
            }
            // The tag counts as handled even when the view is not an ImageView.
            return true;
        } else if ("circleBox".equals(obj)) {
            if (view instanceof ImageView) {
                Drawable background = DrawableUtils.tint(DrawableLoader.getDrawable(activity, R.drawable.vector_single_unchecked_bg), 855638016);
                Drawable outline = DrawableUtils.tint(DrawableLoader.getDrawable(activity, R.drawable.vector_single_unchecked), ThemeColors.getDimmedColor(theme.getBorderColor()));
                Drawable selected = DrawableUtils.tint(DrawableLoader.getDrawable(activity, R.drawable.vector_single_circle_checked), theme.getPrimaryColor());
                ((ImageView) view).setImageDrawable(StateListUtils.createStateDrawable(
                        new LayerDrawable(new Drawable[]{background, outline}), selected, null));
            }
            return true;
        }
        // Any other tag is left unhandled here.
        return false;
    }

    public abstract class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public MusicSet musicSet;
        public ImageView checkBox;
        public ImageView imageView;
        public TextView titleView;
        public TextView artistView;
        public TextView countView;

        public ItemViewHolder(View view) {
            super(view);
            checkBox = (ImageView) view.findViewById(R.id.music_item_checkbox);
            // The checkbox is not clickable, so taps on it reach the row's click listener, which
            // does the toggling.
            checkBox.setClickable(false);
            imageView = (ImageView) view.findViewById(R.id.music_item_image);
            titleView = (TextView) view.findViewById(R.id.music_item_title);
            artistView = (TextView) view.findViewById(R.id.music_item_artist);
            TextStyleHelper.applyStyle(titleView, artistView);
            countView = (TextView) view.findViewById(R.id.music_item_count);
            view.setOnClickListener(this);
        }

        public void bind(MusicSet set, int position) {
            musicSet = set;
            // bindExtra runs before the texts are set, so any text it sets is overwritten below.
            bindExtra(set, position);
            if (countView != null) {
                ViewUtils.setVisible(countView, true);
            }
            // Sets with id -6 hold a path in their name: the title is the last path segment, the
            // subtitle is the full path, and a song count is shown. For example,
            // "/storage/Music/Live" gives the title "Live".
            if (musicSet.getId() == -6) {
                titleView.setText(new File(musicSet.getName()).getName());
                artistView.setText(musicSet.getName());
                if (countView != null) {
                    countView.setText(MusicSetUtil.formatSongCount(musicSet.getCount()));
                    countView.setVisibility(View.VISIBLE);
                }
            } else {
                titleView.setText(musicSet.getName());
                artistView.setText(MusicSetUtil.getSetInfo(musicSet));
            }
            // Id -5 gets middle ellipsizing so both ends of the subtitle stay visible; all other
            // sets are cut at the end.
            if (set.getId() == -5) {
                artistView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                artistView.setEllipsize(TextUtils.TruncateAt.END);
            }
            // The checkbox state is recomputed from the collection on every bind, so recycled rows
            // never keep a stale mark.
            checkBox.setSelected(selection.contains(musicSet));
        }

        public abstract void bindExtra(MusicSet musicSet, int position);

        @Override
        public void onClick(View view) {
            checkBox.setSelected(!checkBox.isSelected());
            if (checkBox.isSelected()) {
                selection.add(musicSet);
            } else {
                selection.remove(musicSet);
            }
            // The activity is told after every toggle so its count matches the collection.
            activity.updateSelectedCount();
        }
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(items);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they stay stable only while the list order does not change.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one type at a time: 2 for grid and 1 for list.
        return gridMode ? 2 : 1;
    }

    protected abstract ItemViewHolder createViewHolder(View view);

    public void bindViewHolder(ItemViewHolder holder, int position) {
        // The row is registered with this adapter on every bind so its theme tags get the checkbox
        // drawables.
        ThemeManager.getInstance().register(holder.itemView, this);
        holder.bind((MusicSet) items.get(position), position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1 gets the grid layout.
        int layoutId = viewType == 1 ? R.layout.activity_music_set_edit_item : R.layout.activity_music_set_edit_grid;
        return createViewHolder(inflater.inflate(layoutId, parent, false));
    }

    /**
     * 设置播放列表图标是否为网格样式
     *
     * @param gridMode 是否设置为网格样式
     */
    public void setGridMode(boolean gridMode) {
        // This does not notify; the caller has to rebind for the layout to change.
        this.gridMode = gridMode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((ItemViewHolder) viewHolder, position);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
