/*
 * Shows the menu items as a grid of icon-and-label cells under a title row. setupRecyclerView
 * fetches the list from getItems once, picks the column count from its size, and hands the same
 * list to GridAdapter. The adapter's view holders bind each MenuItem2 and forward clicks to
 * onItemClick. The title text is limited to 68% of a screen dimension chosen by orientation,
 * recomputed on configuration changes. onItemUpdated refreshes a single cell by finding its item
 * in that list.
 */
package app.dialog.menu;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import media.music.musicplayer.R;

import theme.ThemeManager;
import theme.ThemeSkin;

import util.DrawableUtils;
import util.ListUtils;
import util.ScreenUtils;
import util.ViewUtils;

public abstract class GridMenuDialog extends BottomMenuDialog {
    /**
     * Set in setupRecyclerView. onItemUpdated depends on it, so updates work only after the
     * content view is built.
     */
    private GridAdapter gridAdapter;
    protected TextView titleView;

    @Override
    protected void setupRecyclerView(LayoutInflater inflater, RecyclerView recyclerView) {
        List list = getItems();
        int itemCount = ListUtils.getSize(list);
        int spanCount;
        // Four items get four columns; every other count up to six gets three (e.g. 5 items give
        // rows of 3 and 2); seven or more use four columns.
        if (itemCount != 4 && itemCount <= 6) {
            spanCount = 3;
        } else {
            spanCount = 4;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        // The adapter keeps the list returned by getItems itself, so later changes to that list
        // show after a notify.
        recyclerView.setAdapter(gridAdapter = new GridAdapter(inflater, list));
    }

    @Override
    protected void setupTitleContainer(LayoutInflater inflater, LinearLayout titleContainer) {
        super.setupTitleContainer(inflater, titleContainer);
        inflater.inflate(R.layout.dialog_base_bottom_grid_title, titleContainer, true);
        titleView = titleContainer.findViewById(R.id.bottom_menu_title);
        // The limit is set from the configuration at creation and updated in
        // onConfigurationChanged.
        titleView.setMaxWidth(computeTitleMaxWidth(activity.getResources().getConfiguration()));
        ImageView titleIconView = titleContainer.findViewById(R.id.bottom_menu_title_icon);
        // Hook for subclasses to fill in the title text and icon once both views exist.
        onTitleViewsCreated(titleContainer, titleView, titleIconView);
    }

    protected void onTitleViewsCreated(View titleContainer, TextView titleTextView, ImageView titleIconImageView) {

    }

    @Override
    protected void onItemUpdated(MenuItem2 item) {
        super.onItemUpdated(item);
        gridAdapter.updateItem(item);
    }

    @Override
    public boolean applyTheme(ThemeSkin skin, Object tag, View view) {
        if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getDialogItemColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skin.getDialogItemColor()));
            }
            return true;
        }
        if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtils.createStateDrawable(0, skin.getDialogItemPressedColor()));
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null until setupTitleContainer has run.
        if (titleView != null) {
            titleView.setMaxWidth(computeTitleMaxWidth(newConfig));
        }
    }

    protected int computeTitleMaxWidth(Configuration configuration) {
        // Uses screen height in landscape and width in portrait, scaled by 0.68 and truncated;
        // e.g. 1080 gives 734.4, stored as 734.
        return (int) ((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                ScreenUtils.getScreenHeight(activity) : ScreenUtils.getScreenWidth(activity)) * 0.68f);
    }

    private class GridAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private final List items;

        public GridAdapter(LayoutInflater inflater, List items) {
            this.inflater = inflater;
            this.items = items;
        }

        public void updateItem(MenuItem2 item) {
            // MenuItem2 defines no equals, so unless a subclass does, only the same instance is
            // found. Items not in the list are ignored.
            int index = items.indexOf(item);
            if (index >= 0) {
                // The payload goes unused, because only the two-argument onBindViewHolder is
                // overridden, so the cell is fully rebound.
                notifyItemChanged(index, "updateItem");
            }
        }

        @Override
        public int getItemCount() {
            return ListUtils.getSize(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((GridViewHolder) holder).bind((MenuItem2) items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GridViewHolder(inflater.inflate(R.layout.dialog_base_bottom_grid_item, parent, false));
        }
    }

    private class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private MenuItem2 item;
        private final ImageView imageView;
        private final TextView titleText;

        public GridViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.menu_item_image);
            titleText = itemView.findViewById(R.id.menu_item_text);
            itemView.setOnClickListener(this);
            // Skins each new cell through this dialog's applyTheme, so tagged views in the cell
            // layout get the item colours.
            ThemeManager.getInstance().applyCurrentSkin(itemView, GridMenuDialog.this);
        }

        public void bind(MenuItem2 item) {
            this.item = item;
            imageView.setImageResource(item.getIconResId());
            String str = item.text;
            // Literal text set with withText takes priority over the resource id.
            if (str != null) {
                titleText.setText(str);
            } else {
                titleText.setText(item.getTextResId());
            }
        }

        @Override
        public void onClick(View view) {
            // Passes the item last bound to this holder, so a recycled holder reports its current
            // item.
            onItemClick(item);
        }
    }
}
