/*
 * Lists widget styles as preview cards sized by each style's grid size, with the adapter's data
 * field holding the selected style. WidgetStyleHolder shows its select marker when its item equals
 * that data, and a click on the card that is already selected is dropped before the base click
 * handling. bindStyle sets the card's dimensions first and then loads the preview through Glide at
 * exactly those dimensions.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

import image.ActivityUtil;
import media.music.musicplayer.R;
import util.DensityUtils;
import util.DimenUtil;
import util.EditableUtil;
import util.ViewUtils;
import widget.WidgetStyle;

public class WidgetStyleAdapter extends ItemListAdapter {
    public WidgetStyleAdapter(LayoutInflater layoutInflater) {
        super(layoutInflater);
    }

    /**
     * Position of the selected style in items, compared with equals through indexOf; -1 when
     * nothing is selected, no list is set or the style is missing from it.
     */
    public int getSelectedPosition() {
        List list;
        Object selected = this.data;
        if (selected == null || (list = this.items) == null) {
            return -1;
        }
        return list.indexOf(selected);
    }

    @Override
    public WidgetStyleHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new WidgetStyleHolder(this, this.inflater.inflate(R.layout.activity_widget_config_style_item, viewGroup, false));
    }

    public static class WidgetStyleHolder extends ItemListAdapter.ItemHolder {
        private final ImageView preview;
        private final View selectView;
        private final View contentView;

        public WidgetStyleHolder(ItemListAdapter itemListAdapter, View view) {
            super(itemListAdapter, view);
            this.preview = (ImageView) view.findViewById(R.id.item_image);
            this.selectView = view.findViewById(R.id.item_select);
            this.contentView = view.findViewById(R.id.item_content);
        }

        @Override
        public void refreshSelected() {
            // The marker is visible only on the card whose item equals the adapter's current data.
            boolean selected = EditableUtil.isEqual(this.item, getAdapter().getData());
            ViewUtils.setHidden(this.selectView, !selected);
        }

        @Override
        public void bindItem(Object obj) {
            bindStyle((WidgetStyle) obj);
        }

        public void bindStyle(WidgetStyle widgetStyle) {
            int margin;
            Context context = this.itemView.getContext();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.contentView.getLayoutParams();
            String sizeType = widgetStyle.getSizeType();
            // Matches with contains, so any substring of a label picks that branch, e.g. "4" takes
            // the 4*1 branch; a size matching none falls through to the 4x4 height with an equal
            // width.
            if ("2*1".contains(sizeType)) {
                int height = DimenUtil.getDimen(context, R.dimen.widget_config_style_h_2x1);
                marginLayoutParams.height = height;
                // Width follows from height: for 2*1 a height of 100 px gives 200 px, and for 3*2
                // the 1.38 factor gives 138 px.
                marginLayoutParams.width = height * 2;
            } else if ("3*2".contains(sizeType)) {
                marginLayoutParams.height = DimenUtil.getDimen(context, R.dimen.widget_config_style_h_3x2);
                marginLayoutParams.width = (int) (((float) marginLayoutParams.height) * 1.38f);
            } else if ("4*1".contains(sizeType)) {
                marginLayoutParams.height = DimenUtil.getDimen(context, R.dimen.widget_config_style_h_4x1);
                marginLayoutParams.width = (int) (((float) marginLayoutParams.height) * 4.286f);
            } else if ("4*2".contains(sizeType)) {
                marginLayoutParams.height = DimenUtil.getDimen(context, R.dimen.widget_config_style_h_4x2);
                marginLayoutParams.width = (int) (((float) marginLayoutParams.height) * 2.26f);
            } else if ("4*3".contains(sizeType)) {
                marginLayoutParams.height = DimenUtil.getDimen(context, R.dimen.widget_config_style_h_4x3);
                marginLayoutParams.width = (int) (((float) marginLayoutParams.height) * 1.38f);
            } else {
                marginLayoutParams.height = DimenUtil.getDimen(context, R.dimen.widget_config_style_h_4x4);
                marginLayoutParams.width = (int) (((float) marginLayoutParams.height) * 1.0f);
            }
            // Unlike the size branches this test is exact, so only "4*1" gets the 16 dp margin on
            // all four sides.
            if ("4*1".equals(sizeType)) {
                margin = DensityUtils.dpToPx(context, 16.0f);
            } else {
                margin = 0;
            }
            marginLayoutParams.topMargin = margin;
            marginLayoutParams.bottomMargin = margin;
            marginLayoutParams.leftMargin = margin;
            marginLayoutParams.rightMargin = margin;
            this.contentView.setLayoutParams(marginLayoutParams);
            // Glide is not started for a destroyed context; the card then keeps its size but gets
            // no new preview.
            if (!ActivityUtil.isContextDestroyed(context)) {
                int radius = DensityUtils.dpToPx(this.itemView.getContext(), 6.0f);
                com.bumptech.glide.Glide.with(context)
                        .load(widgetStyle.getPreview()).transform(new RoundedCorners(radius)).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(marginLayoutParams.width, marginLayoutParams.height).into(this.preview);
            }
        }

        @Override
        public void onClick(View view) {
            // Clicking the selected card again is ignored, so the base handling runs only when the
            // selection would change.
            if (!EditableUtil.isEqual(this.item, getAdapter().getData())) {
                super.onClick(view);
            }
        }
    }
}
