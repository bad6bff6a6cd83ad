/*
 * Backs the home grid of six shortcut cells (library, folder, favorites, recent play, recently
 * added and most played), each with a label, an icon, a background value and a count. getView
 * inflates a rounded-corner cell once and stores its MainItemHolder under the R.id.selected_view
 * tag. The count updaters and the height equalizer find holders by reading that tag from the
 * grid's currently attached children. Counts live on the MainItem objects, so a later rebind shows
 * the newest value, while refreshCount updates visible cells in place. A click compares the cell's
 * name resource to choose which album list or music-set screen to launch.
 */
package ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.ActivityAlbum;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import util.DimenUtil;
import util.DrawableUtils;

import helper.ActivityLauncher;
import helper.MusicSetUtil;

import shape.CornerUtils;

public class MainGridAdapter extends BaseAdapter {
    /**
     * Fixed order matters: updateRecentCounts addresses recent play at index 3 and most played at
     * index 5.
     */
    private final List items;
    private BaseActivity activity;

    public MainGridAdapter(BaseActivity activity) {
        this.activity = activity;
        items = new ArrayList(6);
        // The middle argument is an ARGB value with alpha 0xCC; it is stored as typeId and later
        // passed to DrawableUtils.createBackground.
        items.add(new MainItem(R.string.library, 0xCC4795F3, R.drawable.main_local));
        items.add(new MainItem(R.string.folder, 0xCCFA975A, R.drawable.main_folder));
        items.add(new MainItem(R.string.favorite, 0xCCF99595, R.drawable.main_favourite));
        items.add(new MainItem(R.string.recent_play, 0xCC7BBFEA, R.drawable.main_recent_play));
        items.add(new MainItem(R.string.recent_add, 0xCC00D998, R.drawable.main_recent_add));
        items.add(new MainItem(R.string.most_play, 0xCCC591F2, R.drawable.main_most_play));
    }

    @Override
    public MainItem getItem(int position) {
        return (MainItem) items.get(position);
    }

    /**
     * Runs once just before the next draw; it only sees children that are attached at that moment.
     */
    public void equalizeItemHeights(final GridView gridView) {
        gridView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this a one-shot pass, so the layout change
                // below does not re-run it.
                gridView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Give all name labels the height of the tallest one once they are laid out
                List textViewList = new ArrayList(6);
                boolean needEqual = false;
                int maxHeight = 0;
                int childCount = gridView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    Object object = gridView.getChildAt(i).getTag(R.id.selected_view);
                    if (object instanceof MainItemHolder) {
                        TextView childTextView = ((MainItemHolder) object).nameView;
                        int childHeight = childTextView.getHeight();
                        // needEqual turns true only when two labels differ, e.g. heights 40, 40
                        // and 58 set all three to 58, while 40, 40, 40 changes nothing.
                        if (maxHeight != 0 && maxHeight != childHeight) {
                            needEqual = true;
                        }
                        maxHeight = Math.max(maxHeight, childHeight);
                        textViewList.add(childTextView);
                    }
                }
                if (needEqual) {
                    for (Object object : textViewList) {
                        TextView textView = (TextView) object;
                        android.view.ViewGroup.LayoutParams lp = textView.getLayoutParams();
                        if (lp != null) {
                            lp.height = maxHeight;
                            textView.setLayoutParams(lp);
                        }
                    }
                }
                // Returning false cancels this drawing pass, so the frame is drawn again after the
                // new heights are laid out.
                return false;
            }
        });
    }

    public void updateAllCounts(GridView gridView, int[] counts) {
        // Counts are applied only when there is exactly one per item, in constructor order; any
        // other length is ignored.
        if (counts.length == items.size()) {
            for (int i = 0; i < items.size(); i++) {
                ((MainItem) items.get(i)).setCount(counts[i]);
            }
            int chileCount = gridView.getChildCount();
            for (int i = 0; i < chileCount; i++) {
                Object object = gridView.getChildAt(i).getTag(R.id.selected_view);
                if (object instanceof MainItemHolder) {
                    ((MainItemHolder) object).refreshCount();
                }
            }
        }
    }

    public void updateRecentCounts(GridView gridView, int recentCount, int mostPlayCount) {
        ((MainItem) items.get(3)).setCount(recentCount);
        ((MainItem) items.get(5)).setCount(mostPlayCount);
        // Only attached cells are refreshed; cells created later pick up the stored count in bind.
        int chileCount = gridView.getChildCount();
        for (int i = 0; i < chileCount; i++) {
            Object object = gridView.getChildAt(i).getTag(R.id.selected_view);
            if (object instanceof MainItemHolder) {
                ((MainItemHolder) object).refreshCount();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainItemHolder holder;
        if (convertView == null) {
            // Corner styling is applied only on creation, since recycled views keep it.
            convertView = activity.getLayoutInflater().inflate(R.layout.fragment_main_item, null);
            CornerUtils.applyCorner(convertView, DimenUtil.getDimen(activity, R.dimen.item_image_corner_radius));
            holder = new MainItemHolder(convertView);
            // This tag key is what the update methods and equalizeItemHeights look up on grid
            // children.
            convertView.setTag(R.id.selected_view, holder);
        } else {
            holder = (MainItemHolder) convertView.getTag(R.id.selected_view);
        }
        holder.bind(getItem(position));
        return convertView;
    }

    /**
     * Plain value holder for one cell; count is the only field that changes after construction.
     */
    private static class MainItem {

        private int nameRes;
        private int iconRes;
        private int count;
        private int typeId;

        public MainItem(int nameRes, int typeId, int iconRes) {
            this.nameRes = nameRes;
            this.typeId = typeId;
            this.iconRes = iconRes;
        }

        public int getTypeId() {
            return typeId;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getCount() {
            return count;
        }

        public int getNameRes() {
            return nameRes;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /**
     * Holds the views of one cell and handles its clicks; item is set by bind, which getView calls
     * right after creating the holder.
     */
    private class MainItemHolder implements View.OnClickListener {
        private final View itemView;
        private final ImageView iconView;
        private final TextView countView;
        private final TextView nameView;
        private MainItem item;

        public MainItemHolder(View itemView) {
            this.itemView = itemView;
            iconView = itemView.findViewById(R.id.main_item_image);
            nameView = itemView.findViewById(R.id.main_item_name);
            countView = itemView.findViewById(R.id.main_item_count);
            itemView.setOnClickListener(this);
        }

        public void bind(MainItem item) {
            this.item = item;
            iconView.setImageResource(item.getIconRes());
            nameView.setText(item.getNameRes());
            countView.setText(String.valueOf(item.getCount()));
            // The stored typeId and a fixed 0x33FFFFFF value are passed to
            // DrawableUtils.createBackground; the result replaces the cell background on every
            // bind.
            Drawable drawable = DrawableUtils.createBackground(item.getTypeId(), 0x33FFFFFF);
            itemView.setBackground(drawable);
        }

        public void refreshCount() {
            countView.setText(String.valueOf(item.getCount()));
        }

        @Override
        public void onClick(View v) {
            // The name resource doubles as the cell's identity for choosing the action.
            if (R.string.library == item.getNameRes()) {
                ActivityLauncher.launch(activity, true, () -> ActivityAlbum.start(activity, -1));
            } else if (R.string.folder == item.getNameRes()) {
                ActivityLauncher.launch(activity, true, () -> ActivityAlbum.start(activity, -6));
            } else if (R.string.favorite == item.getNameRes()) {
                // The set is fetched at click time and its name upper-cased before the screen
                // starts.
                MusicSet set = MusicSetUtil.getFavoriteSet(activity);
                set.setName(set.getName().toUpperCase());
                ActivityLauncher.launch(activity, true, () -> ActivityAlbumMusic.start(activity, set));
            } else if (R.string.recent_play == item.getNameRes()) {
                MusicSet set = MusicSetUtil.getRecentPlaySet(activity);
                set.setName(set.getName().toUpperCase());
                ActivityLauncher.launch(activity, true, () -> ActivityAlbumMusic.start(activity, set));
            } else if (R.string.recent_add == item.getNameRes()) {
                MusicSet set = MusicSetUtil.getRecentAddSet(activity);
                set.setName(set.getName().toUpperCase());
                ActivityLauncher.launch(activity, true, () -> ActivityAlbumMusic.start(activity, set));
            } else if (R.string.most_play == item.getNameRes()) {
                MusicSet set = MusicSetUtil.getMostPlaySet(activity);
                set.setName(set.getName().toUpperCase());
                ActivityLauncher.launch(activity, true, () -> ActivityAlbumMusic.start(activity, set));
            }
        }
    }

}
