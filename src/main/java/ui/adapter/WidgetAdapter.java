/*
 * Lists available widgets, each row showing a preview image, a title and a size line, with the row
 * restyling itself on skin changes. WidgetHolder registers its view with ThemeManager when
 * created, and applyTheme restyles the views carrying the tags it knows; bindItem casts each item
 * to WidgetItem and fills the row from it.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import drawable.ImageDrawable;
import media.music.musicplayer.R;
import res.DrawableLoader;
import theme.ThemeListener;
import theme.ThemeManager;
import theme.ThemeSkin;
import util.DensityUtils;
import util.DrawableUtils;
import widget.WidgetItem;

public class WidgetAdapter extends ItemListAdapter {
    public WidgetAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    @Override
    public WidgetHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new WidgetHolder(this, this.inflater.inflate(R.layout.activity_widget_item, viewGroup, false));
    }

    public static class WidgetHolder extends ItemListAdapter.ItemHolder implements ThemeListener {
        private final ImageView imageView;
        private final TextView titleView;
        private final TextView sizeView;

        public WidgetHolder(ItemListAdapter itemListAdapter, View view) {
            super(itemListAdapter, view);
            this.imageView = (ImageView) view.findViewById(R.id.item_image);
            this.titleView = (TextView) view.findViewById(R.id.item_title);
            this.sizeView = (TextView) view.findViewById(R.id.item_size);
            ThemeManager.getInstance().registerView(view, this);
        }

        @Override
        public boolean applyTheme(ThemeSkin themeSkin, Object tag, View view) {
            if ("itemBackgroundColor".equals(tag)) {
                view.setBackground(DrawableUtils.createRoundRect(DensityUtils.dpToPx(view.getContext(), 12.0f), themeSkin.isLightTheme() ? 218103808 : 234881023));
                return true;
            } else if (!"itemAdd".equals(tag)) {
                return false;
            } else {
                int strokeWidth = DensityUtils.dpToPx(view.getContext(), 1.5f);
                view.setBackground(DrawableUtils.createStrokeRoundRect(DensityUtils.dpToPx(view.getContext(), 50.0f), strokeWidth, themeSkin.getAccentColor(), 872415231));
                ((TextView) view).setTextColor(themeSkin.getAccentColor());
                return true;
            }
        }

        @Override
        public void refreshSelected() {
        }

        @Override
        public void bindItem(Object obj) {
            bindWidget((WidgetItem) obj);
        }

        public void bindWidget(WidgetItem widgetItem) {
            this.titleView.setText(widgetItem.getTitle());
            // The size line is built as the size label, a ": " separator and the size text, e.g.
            // label then ": 4*2".
            this.sizeView.setText(R.string.size);
            this.sizeView.append(": ");
            this.sizeView.append(widgetItem.getSize());
            ImageDrawable imageDrawable = new ImageDrawable(DrawableLoader.getDrawable(this.itemView.getContext(), widgetItem.getImageRes()));
            // The image size follows the last character of the size text: 64 dp when it ends in
            // "1", 80 dp when it ends in "2", otherwise 0.
            if (widgetItem.getSize().endsWith("1")) {
                imageDrawable.setFixedSize(DensityUtils.dpToPx(this.itemView.getContext(), 64.0f));
            } else if (widgetItem.getSize().endsWith("2")) {
                imageDrawable.setFixedSize(DensityUtils.dpToPx(this.itemView.getContext(), 80.0f));
            } else {
                imageDrawable.setFixedSize(0);
            }
            imageDrawable.setMode(1);
            this.imageView.setImageDrawable(imageDrawable);
        }
    }
}
