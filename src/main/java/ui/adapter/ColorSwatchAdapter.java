/*
 * Shows a row of color swatches as circles and draws a ring around the one whose value equals the
 * selected color. setSelectedColor stores the value and notifies every row with the "updateState"
 * payload. The payload overload of onBindViewHolder routes that payload to updateSelection, so
 * only the ring background is redone. Any other bind falls through to bind, which rebuilds the
 * circle and then refreshes the ring. Taps report the swatch's color value, view and adapter
 * position to the listener set through setColorListener.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import media.music.musicplayer.R;

import listener.ItemClickListener;

import util.DensityUtils;

import util.DrawableUtils;

public class ColorSwatchAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final int[] colors;
    /**
     * Compared by value, so if the array holds the same color twice, every such swatch is ringed.
     * It stays 0 until setSelectedColor is called.
     */
    private int selectedColor;
    private ItemClickListener listener;

    public ColorSwatchAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setColorListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ColorViewHolder) holder).bind(colors[position]);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Without the payload, super hands the call to the two-argument overload, which does the
        // full bind.
        if (payloads.contains("updateState")) {
            ((ColorViewHolder) holder).updateSelection();
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(context).inflate(
                R.layout.activity_sbar_lyric_color_item, parent, false));
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int color;
        private final ImageView imageView;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_image);
            itemView.setOnClickListener(this);
        }

        void bind(int color) {
            this.color = color;
            Drawable drawable = DrawableUtils.createCircle(DensityUtils.dpToPx(context, 4), color);
            imageView.setImageDrawable(drawable);
            updateSelection();
        }

        void updateSelection() {
            // Reads the adapter's current selectedColor on every call, so a payload rebind is
            // enough to move the ring.
            if (selectedColor == color) {
                Drawable drawable = DrawableUtils.createRing(DensityUtils.dpToPx(context, 4),
                        DensityUtils.dpToPx(context, 2), color, 0x33ffffff);
                imageView.setBackground(drawable);
            } else {
                // A ColorDrawable of 0 is fully transparent, so this clears a ring left by an
                // earlier binding of this recycled holder.
                imageView.setBackground(new ColorDrawable(0));
            }
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
            if (listener != null) {
                listener.onItemClick(color, v, getAdapterPosition());
            }
        }
    }
}
