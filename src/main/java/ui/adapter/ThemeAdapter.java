/*
 * Lists widget background choices as rounded thumbnails with a selection icon, built on
 * ItemListAdapter. The adapter's data value is the current choice. Each holder shows the icon when
 * its item matches that value and ignores taps on it, so only a different choice reaches the click
 * listener.
 */
package ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import widget.WidgetBackground;
import res.DrawableLoader;
import image.ActivityUtil;
import util.DensityUtils;
import util.EditableUtil;
import util.ViewUtils;

import media.music.musicplayer.R;

public class ThemeAdapter extends ItemListAdapter {

    public ThemeAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public ThemeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThemeHolder(this, inflater.inflate(R.layout.activity_widget_config_theme_item, parent, false));
    }

    public static class ThemeHolder extends ItemHolder {
        private final ImageView thumbnail;
        private final ImageView selectIcon;

        public ThemeHolder(ItemListAdapter adapter, View view) {
            super(adapter, view);
            thumbnail = view.findViewById(R.id.item_image);
            selectIcon = view.findViewById(R.id.item_select);
        }

        @Override
        public void refreshSelected() {
            // Matched against getData with EditableUtil.isSame, and rerun by the "state" payload
            // whenever setData changes the choice.
            boolean selected = EditableUtil.isSame(item, getAdapter().getData());
            ViewUtils.setVisible(selectIcon, selected);
        }

        @Override
        public void bindItem(Object item) {
            bindTheme((WidgetBackground) item);
        }

        public void bindTheme(WidgetBackground widgetBackground) {
            Context context = thumbnail.getContext();
            // Nothing is bound when the view's context is a destroyed activity, since Glide
            // rejects loads for a destroyed activity.
            if (ActivityUtil.isDestroyed(context)) {
                return;
            }
            // The same 6 dp radius is used for drawable and image sources.
            int radius = DensityUtils.dp2px(itemView.getContext(), 6f);
            // Source type 0 is loaded locally as a drawable; any other type is loaded through
            // Glide.
            if (widgetBackground.getSourceType() == 0) {
                Drawable background = DrawableLoader.load(itemView.getContext(), widgetBackground.getSource());
                if (background instanceof GradientDrawable) {
                    // mutate lets the corner radius change apply to this drawable only, not to
                    // others sharing the same drawable state.
                    GradientDrawable drawable = (GradientDrawable) background.mutate();
                    drawable.setCornerRadius(radius);
                    background = drawable;
                }
                ActivityUtil.setBackground(thumbnail, background);
            } else {
                Glide.with(context).load(widgetBackground.getSource())
                        .transform(new RoundedCorners(radius))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(thumbnail);
            }
            // The icon is tinted black over light backgrounds and white over dark ones.
            ImageViewCompat.setImageTintList(selectIcon, ColorStateList.valueOf(widgetBackground.isLight() ? Color.BLACK : Color.WHITE));
        }

        @Override
        public void onClick(View v) {
            // A tap on the choice already selected does nothing.
            if (!EditableUtil.isSame(item, getAdapter().getData())) {
                super.onClick(v);
            }
        }
    }
}
