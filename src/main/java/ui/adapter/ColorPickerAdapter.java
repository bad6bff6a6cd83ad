/*
 * Shows a row of preset color swatches followed by one extra custom-color swatch, and tracks which
 * entry is marked selected. Positions 0 to colors.length-1 map onto the colors array and bind
 * through ColorHolder; the final position gets view type 2 and binds through CustomColorHolder.
 * The shared selectedIndex drives both kinds: a preset shows its marker when its index matches,
 * and the custom swatch shows its marker whenever selectedIndex is -1. Clicks are reported to the
 * registered OnColorSelectedListener; a preset click moves the selection first, while the custom
 * click leaves it alone.
 */
package ui.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import media.music.musicplayer.R;
import util.ArrayUtils;
import util.ViewUtils;

public class ColorPickerAdapter extends RecyclerView.Adapter {
    /**
     * Preset palette; its order fixes each swatch's adapter position.
     */
    private final int[] colors;
    private final LayoutInflater inflater;
    private OnColorSelectedListener listener;
    /**
     * Index into colors of the marked preset, or -1 when none is marked; -1 is also the starting
     * state, so the custom swatch appears selected until setSelectedColor finds a match.
     */
    private int selectedIndex = -1;

    public interface OnColorSelectedListener {
        void onCustomColorClick();

        void onColorSelected(int color);
    }

    public ColorPickerAdapter(LayoutInflater layoutInflater, int[] colors) {
        this.inflater = layoutInflater;
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        // One slot past the presets for the custom swatch, e.g. 8 colors give 9 items, with
        // position 8 being the custom one.
        return this.colors.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position gets type 2, which onCreateViewHolder and onBindViewHolder both
        // check to choose the holder class.
        if (position == getItemCount() - 1) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    public void setListener(OnColorSelectedListener onColorSelectedListener) {
        this.listener = onColorSelectedListener;
    }

    public void setSelectedColor(int color) {
        // A color absent from the palette yields the index reported by indexOf for a miss, which
        // the bind code treats as "custom selected" when it is -1; the full refresh redraws every
        // marker.
        this.selectedIndex = ArrayUtils.indexOf(this.colors, color);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        boolean selected;
        boolean customSelected;
        // The custom case returns early, so colors is only indexed for positions below
        // colors.length.
        if (viewHolder.getItemViewType() == 2) {
            CustomColorHolder customColorHolder = (CustomColorHolder) viewHolder;
            if (this.selectedIndex == -1) {
                customSelected = true;
            } else {
                customSelected = false;
            }
            customColorHolder.updateSelection(customSelected);
            return;
        }
        int color = this.colors[position];
        ColorHolder colorHolder = (ColorHolder) viewHolder;
        if (this.selectedIndex == position) {
            selected = true;
        } else {
            selected = false;
        }
        colorHolder.bind(color, selected);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 2) {
            return new CustomColorHolder(this.inflater.inflate(R.layout.dialog_accent_color_picker_item, viewGroup, false));
        }
        return new ColorHolder(this.inflater.inflate(R.layout.dialog_accent_color_picker_item, viewGroup, false));
    }

    private final class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int color;
        private final ImageView imageView;
        private final ImageView selectView;

        public ColorHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.accent_color_image);
            this.selectView = (ImageView) view.findViewById(R.id.accent_color_select);
            this.imageView.setOnClickListener(this);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(1);
            gradientDrawable.setColor(218103808);
            ViewUtils.setBackground(this.selectView, gradientDrawable);
        }

        public void bind(int color, boolean selected) {
            this.color = color;
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(1);
            gradientDrawable.setColor(color);
            this.imageView.setImageDrawable(gradientDrawable);
            ViewUtils.setHidden(this.selectView, !selected);
        }

        @Override
        public void onClick(View view) {
            // The index is stored before the full refresh so the previously marked swatch hides
            // its marker on the same pass that shows this one.
            ColorPickerAdapter.this.selectedIndex = getAdapterPosition();
            ColorPickerAdapter.this.notifyDataSetChanged();
            if (ColorPickerAdapter.this.listener != null) {
                ColorPickerAdapter.this.listener.onColorSelected(this.color);
            }
        }
    }

    private final class CustomColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final ImageView selectView;

        public CustomColorHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.accent_color_image);
            this.selectView = (ImageView) view.findViewById(R.id.accent_color_select);
            this.imageView.setOnClickListener(this);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setGradientType(2);
            gradientDrawable.setShape(1);
            gradientDrawable.setColors(new int[]{-324369, -76262, -14090732, -16319503, -10972674, -257560, -324369});
            this.imageView.setImageDrawable(gradientDrawable);
            this.imageView.setOnClickListener(this);
            GradientDrawable selectDrawable = new GradientDrawable();
            selectDrawable.setShape(1);
            selectDrawable.setColor(218103808);
            ViewUtils.setBackground(this.selectView, selectDrawable);
        }

        public void updateSelection(boolean selected) {
            ViewUtils.setHidden(this.selectView, !selected);
        }

        @Override
        public void onClick(View view) {
            // Unlike a preset click this does not change selectedIndex; the custom marker moves
            // only through setSelectedColor.
            if (ColorPickerAdapter.this.listener != null) {
                ColorPickerAdapter.this.listener.onCustomColorClick();
            }
        }
    }
}
