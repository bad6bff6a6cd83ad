/*
 * Theme picker grid on ItemListAdapter. setThemeData loads a group's pictures and puts a null
 * first as the add item when the group is the full set. getItemViewType maps that null to
 * AddThemeViewHolder and every other entry to ThemeViewHolder. The adapter's data value, set by
 * addItem and read through getData, is the current theme; refreshSelected shows the check on the
 * row equal to it once that theme is ready. Taps on a theme not yet downloaded start its download.
 * Taps on a loaded, unchecked theme go to ItemHolder's onClick. Long presses on picture type 1
 * open the skin menu.
 */
package ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.download.DownloadProgressView;

import java.util.List;

import media.music.musicplayer.R;

import app.theme.Theme;

import app.theme.ThemeGroup;

import ui.dialog.SkinMenuDialog;

import download.ThemeDownloader;


import util.ViewUtils;

import util.EditableUtil;

import image.ActivityUtil;

public class ThemeGridAdapter extends ItemListAdapter {
    private boolean showAddItem;

    public ThemeGridAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public static class ThemeViewHolder extends ItemHolder implements View.OnLongClickListener {
        private final ImageView themeImage;
        private final ImageView checkImage;
        private final DownloadProgressView progressView;
        private final BaseActivity activity;

        public ThemeViewHolder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
            themeImage = itemView.findViewById(R.id.theme_image);
            checkImage = itemView.findViewById(R.id.theme_check);
            progressView = itemView.findViewById(R.id.theme_progress);
            themeImage.setOnLongClickListener(this);
            themeImage.setOnClickListener(this);
            // The item view's context must be a BaseActivity; the long-press menu uses its
            // fragment manager.
            activity = (BaseActivity) itemView.getContext();
        }

        @Override
        public void refreshSelected() {
            Theme theme = (Theme) getAdapter().getData();
            // While the current theme is not ready, no row shows the check.
            boolean checked = theme != null && theme.isReady();
            ViewUtils.setVisible(checkImage, checked && EditableUtil.isSameTheme(item, theme));
            // The progress view is given this row's theme on every refresh.
            progressView.setTheme((Theme) item);
        }

        @Override
        public void bindItem(Object item) {
            bind((Theme) item);
        }

        public void bind(Theme theme) {
            Object thumb = theme.getThumb();
            // The thumb may be a Drawable, a resource id, or any other value, which is passed to
            // setImage together with R.drawable.default_pic_v.
            if (thumb instanceof Drawable) {
                ActivityUtil.setDrawable(themeImage, (Drawable) thumb);
            } else if (thumb instanceof Integer) {
                ActivityUtil.setResource(themeImage, (int) thumb);
            } else {
                ActivityUtil.setImage(themeImage, thumb, R.drawable.default_pic_v);
            }
        }

        @Override
        public void onClick(View v) {
            // Not downloaded yet: start the download instead of selecting
            if (this.progressView.getState() == 0) {
                progressView.setState(1);
                ThemeDownloader.download(((Theme) item).getDownloadUrl(), null);
            } else {
                // Only state 3 without the check passes the tap on; taps in other states, or on
                // the current theme, do nothing.
                boolean isLoad = progressView.getState() == 3;
                boolean isChecked = checkImage.getVisibility() == View.VISIBLE;
                if (isLoad && !isChecked) {
                    super.onClick(v);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only themes of picture type 1 (a picture the user chose) have a long-press menu.
            // Returning false leaves other long presses unhandled.
            if (((Theme) item).getPictureType() == 1) {
                SkinMenuDialog.newInstance(activity, (Theme) item).show(activity.getSupportFragmentManager(), null);
                return true;
            }
            return false;
        }
    }

    public static class AddThemeViewHolder extends ItemHolder {

        public AddThemeViewHolder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public void refreshSelected() {

        }

        @Override
        public void bindItem(Object item) {
            bind((Theme) item);
        }

        public void bind(Theme theme) {

        }
    }

    public void setThemeData(ThemeGroup themeGroup) {
        showAddItem = themeGroup.isAll();
        List pictures = themeGroup.getPictures();
        // A leading null entry is shown as the "add theme" item
        if (showAddItem && !pictures.isEmpty() && pictures.get(0) != null) {
            pictures.add(0, null);
        }

        setItems(pictures);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        return item == null ? 0 : 1;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new AddThemeViewHolder(this, inflater.inflate(R.layout.activity_theme_item_add, parent, false));
        }
        return new ThemeViewHolder(this, inflater.inflate(R.layout.activity_theme_item, parent, false));
    }

    public void addItem(Theme customTheme) {
        // Stores the theme as the adapter's data value, not in the item list; refreshSelected then
        // treats it as the current theme.
        super.setData(customTheme);
    }
}
