/*
 * Shows a fixed header view followed by one row per built-in sound effect. Each effect row has an
 * icon, a name and a use button. Position 0 is the header and effect rows start at position 1, so
 * every effect lookup subtracts one from the adapter position. Pressing a row's button either
 * switches EqualizerManager to that effect or turns effects off when that effect is already in
 * use. refresh then rebinds only the use state of the effect rows, through the "updateState"
 * payload, instead of doing a full rebind.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import media.music.musicplayer.R;

import equalizer.EqualizerManager;
import theme.ThemeManager;
import util.StateListUtils;
import util.DensityUtils;
import util.DrawableUtils;
import util.ViewUtils;

public class EffectAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private View headerView;
    /**
     * Built once in the constructor; its order sets the row order, shifted down by one for the
     * header.
     */
    private final List effects;

    /**
     * Pairs the effect type code passed to EqualizerManager with the drawable and string resources
     * shown for it.
     */
    private static class EffectItem {
        int effectType;
        int iconRes;
        int nameRes;

        public EffectItem(int iconRes, int nameRes, int effectType) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
            this.effectType = effectType;
        }
    }

    private class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private EffectItem effect;
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView useButton;

        public EffectViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.group_effect_item_icon);
            nameView = (TextView) view.findViewById(R.id.group_effect_item_name);
            useButton = (TextView) view.findViewById(R.id.group_effect_item_use);
            useButton.setOnClickListener(this);
            // The primary colour is read once when the holder is created; bind does not apply it
            // again.
            int primaryColor = ThemeManager.getInstance().getSkin().getPrimaryColor();
            int radius = DensityUtils.dp2px(view.getContext(), 100.0f);
            int strokeWidth = DensityUtils.dp2px(view.getContext(), 1.5f);
            int backgroundColor = 452984831;
            // The two outlined backgrounds share radius, stroke width and fill and differ only in
            // stroke colour; the primary-colour outline is passed first to createStateDrawable.
            ViewUtils.setBackground(useButton, StateListUtils.createStateDrawable(
                    DrawableUtils.createStrokeDrawable(radius, strokeWidth, primaryColor, backgroundColor),
                    DrawableUtils.createStrokeDrawable(radius, strokeWidth, -2130706433, backgroundColor),
                    null));
            useButton.setTextColor(StateListUtils.applyAlpha(primaryColor, -2130706433));
        }

        public void bind(EffectItem item) {
            effect = item;
            iconView.setImageResource(item.iconRes);
            nameView.setText(item.nameRes);
            updateUseState();
        }

        public void updateUseState() {
            // A row counts as in use only when the manager's current effect type equals this row's
            // type; every other row shows the plain use label.
            boolean isInUse = EqualizerManager.getInstance().getCurrentEffect().getType() == effect.effectType;
            useButton.setSelected(isInUse);
            useButton.setText(isInUse ? R.string.in_use : R.string.use);
        }

        @Override
        public void onClick(View v) {
            // The selected flag set by updateUseState decides the action: an unselected button
            // activates this effect, and a selected one turns effects off.
            if (!useButton.isSelected()) {
                EqualizerManager.getInstance().setEffectType(effect.effectType, true);
            } else {
                EqualizerManager.getInstance().setEffectEnabled(false, true);
            }
            // All rows are rebound, not just this one, because choosing an effect also changes the
            // in-use state of the row that was active before.
            EffectAdapter.this.refresh();
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    public EffectAdapter(LayoutInflater inflater, View headerView) {
        this.inflater = inflater;
        this.headerView = headerView;
        this.effects = buildEffects();
    }

    private static List buildEffects() {
        List list = new ArrayList();
        list.add(new EffectItem(R.drawable.vector_sound_electronic_tube,
                R.string.equalizer_effect_electronic_tube, 0));
        list.add(new EffectItem(R.drawable.vector_sound_3d_rotate,
                R.string.equalizer_effect_3d_rotate, 1));
        list.add(new EffectItem(R.drawable.vector_sound_tone_low,
                R.string.equalizer_effect_tone_low, 2));
        list.add(new EffectItem(R.drawable.vector_sound_surround_sound,
                R.string.equalizer_effect_surround_sound, 3));
        list.add(new EffectItem(R.drawable.vector_sound_magic_sound,
                R.string.equalizer_effect_magic_sound, 4));
        list.add(new EffectItem(R.drawable.vector_sound_live_treble,
                R.string.equalizer_effect_Live_treble, 5));
        return list;
    }

    public void refresh() {
        // Starts at 1 to skip the header and spans every effect row; the payload routes each row
        // to updateUseState through the three-argument bind.
        notifyItemRangeChanged(1, effects.size(), "updateState");
    }

    @Override
    public int getItemCount() {
        return 1 + effects.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the header; other positions get the base class default type, which
        // onCreateViewHolder turns into an effect row.
        if (position == 0) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has nothing to bind because its view is supplied already filled in.
        if (holder.getItemViewType() != 2) {
            ((EffectViewHolder) holder).bind((EffectItem) effects.get(position - 1));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // When there is no payload, or the first payload is anything other than "updateState", the
        // base call is used, which falls back to the full bind.
        if (holder.getItemViewType() == 2
                || payloads.isEmpty()
                || !"updateState".equals(payloads.get(0))) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            ((EffectViewHolder) holder).updateUseState();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 2) {
            // The same header view instance is wrapped every time a header holder is created.
            return new HeaderViewHolder(headerView);
        }
        return new EffectViewHolder(inflater.inflate(R.layout.activity_effect_group_item,
                viewGroup, false));
    }
}
