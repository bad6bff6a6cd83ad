/*
 * Lists one seek bar row per equalizer band, showing the band level from EqualizerManager and the
 * band's frequency label. The hosting screen gets every seek event through one shared listener and
 * tells the bands apart by the index stored in each seek bar's tag. Partial rebinds use two
 * payloads. "updateState" only refreshes the enabled look of each row. "updateAnimation" rebinds
 * fully after resetAll has marked every band to animate to its level again.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;

import java.util.Arrays;
import java.util.List;

import media.music.musicplayer.R;

import equalizer.EqualizerFormat;
import equalizer.EqualizerManager;
import math.MathUtils;
import theme.ThemeManager;
import util.ViewUtils;

/**
 * 均衡器适配器
 */
public class EqualizerAdapter extends RecyclerView.Adapter {
    /**
     * Outer listener that gets each seek event after the row has updated its own value label; it
     * may be null.
     */
    private SeekBar.OnSeekBarChangeListener seekListener;
    // 是否开启均衡器
    private boolean enabled;
    // 均衡器频率段数量
    private int bandCount = 5;
    private final BaseActivity activity;
    private final LayoutInflater inflater;
    // 是否需要以动画方式设置进度
    private final boolean[] resetFlags = new boolean[10];

    public EqualizerAdapter(BaseActivity baseActivity) {
        this.activity = baseActivity;
        this.inflater = baseActivity.getLayoutInflater();
        // Starting with every flag true makes each band animate on its first display.
        Arrays.fill(resetFlags, true);
    }

    private class SeekBarViewHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener {
        private SeekBar seekBar;
        private TextView valueView;
        private TextView seekValueView;

        public SeekBarViewHolder(View view) {
            super(view);
            seekBar = (SeekBar) view.findViewById(R.id.equalizer_item_seek);
            valueView = (TextView) view.findViewById(R.id.equalizer_item_text);
            seekValueView = (TextView) view.findViewById(R.id.equalizer_item_seek_text);
            seekBar.setOnSeekBarChangeListener(this);
            ThemeManager.getInstance().register(view, activity);
        }

        private String formatValue(SeekBar bar) {
            // The bar's progress fraction is mapped into the range -15 to 15; for example, a full
            // bar gives 15, shown as "+15" left to right and as "15+" right to left.
            int level = MathUtils.lerp(-15, 15, (float) bar.getProgress() / bar.getMax());
            if (level == 0) {
                return "0";
            }
            if (ViewUtils.isRtl(bar)) {
                int absLevel = Math.abs(level);
                return level > 0 ? absLevel + "+" : absLevel + "-";
            }
            return level > 0 ? "+" + level : String.valueOf(level);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // The label is updated on every change, including the programmatic ones made by bind,
            // before the outer listener is called.
            seekValueView.setText(formatValue(bar));
            if (seekListener != null) {
                seekListener.onProgressChanged(bar, progress, fromUser);
            }
        }

        public void updateEnabled() {
            seekBar.setEnabled(enabled);
            valueView.setEnabled(enabled);
            seekValueView.setEnabled(enabled);
        }

        public void bind() {
            // The adapter position serves as the band index for the equalizer query, for
            // resetFlags and for the seek bar tag.
            int bandIndex = getAdapterPosition();
            // EqualizerFormat turns the band level into a fraction, which is scaled by the bar's
            // maximum and truncated to an int.
            int targetProgress = (int) (EqualizerFormat.toFraction(EqualizerManager.getInstance().getEqualizer()
                    .getBands().getBandLevel(bandIndex)) * seekBar.getMax());
            if (resetFlags[bandIndex]) {
                seekBar.setProgressAnimated(targetProgress, true);
                resetFlags[bandIndex] = false;
            } else {
                seekBar.setProgress(targetProgress);
            }
            // The shared outer listener reads this tag to learn which band the bar belongs to.
            seekBar.setTag(R.id.seek_bar_index, bandIndex);
            valueView.setText(EqualizerFormat.formatFrequency(bandIndex));
            updateEnabled();
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (seekListener != null) {
                seekListener.onStartTrackingTouch(bar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            if (seekListener != null) {
                seekListener.onStopTrackingTouch(bar);
            }
        }
    }

    @Override
    public int getItemCount() {
        return bandCount;
    }

    public void setBandCount(int count) {
        this.bandCount = count;
        // A full refresh is used because the number of rows changes.
        notifyDataSetChanged();
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        // Only the enabled look of each row changes; progress values are not touched.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setSeekListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekListener = listener;
    }

    public void resetAll() {
        Arrays.fill(resetFlags, true);
        // With every flag set again, the full rebind triggered by this payload animates each bar
        // to its level.
        notifyItemRangeChanged(0, getItemCount(), "updateAnimation");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SeekBarViewHolder) holder).bind();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Only the first payload is checked; no payload or an unknown one leads to a full bind.
        if (!payloads.isEmpty()) {
            Object tag = payloads.get(0);
            if ("updateAnimation".equals(tag)) {
                onBindViewHolder(holder, position);
                return;
            }
            if ("updateState".equals(tag)) {
                ((SeekBarViewHolder) holder).updateEnabled();
                return;
            }
        }
        onBindViewHolder(holder, position);
    }

    /**
     * 创建均衡器频段的滑动条条目
     *
     * @param parent   父布局
     * @param viewType 条目类型
     * @return 滑动条条目
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout, so viewType is ignored.
        return new SeekBarViewHolder(inflater.inflate(R.layout.item_equalizer_seekbar, parent, false));
    }
}
