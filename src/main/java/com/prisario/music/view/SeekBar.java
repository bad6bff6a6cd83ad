package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Seek bar whose listener receives this class, with thumb colour setters and ways to move the
 * progress quietly (setProgressInner), with a forced callback (updateProgress) or animated.
 */
public class SeekBar extends AppCompatSeekBar {
    private OnSeekBarChangeListener listener;
    /**
     * True while progress is set from code that must not reach the listener.
     */
    private boolean silent;

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        default void onStartTrackingTouch(SeekBar seekBar) {
            onSeekStart(seekBar);
        }

        default void onStopTrackingTouch(SeekBar seekBar) {
            onSeekStop(seekBar);
        }

        default void onSeekStart(SeekBar seekBar) {
        }

        default void onSeekStop(SeekBar seekBar) {
        }
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                if (!silent && listener != null) {
                    listener.onProgressChanged(SeekBar.this, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(SeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(SeekBar.this);
                }
            }
        });
    }

    /**
     * Sets the progress without telling the listener.
     */
    public void setProgressInner(int progress) {
        silent = true;
        setProgress(progress);
        silent = false;
    }

    /**
     * Sets the progress and always tells the listener, even when the value did not change, with
     * the given fromUser flag.
     */
    public void updateProgress(int progress, boolean fromUser) {
        setProgressInner(progress);
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    public void setProgressAnimated(int progress, boolean animate) {
        setProgress(progress, animate);
    }

    public void setThumbColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
    }

    /**
     * Paints the thumb with a state-dependent colour (for example accent when enabled, grey when
     * disabled) over its own shape.
     */
    public void setThumbOverlayColor(ColorStateList colors) {
        setThumbTintMode(PorterDuff.Mode.SRC_ATOP);
        setThumbTintList(colors);
    }
}
