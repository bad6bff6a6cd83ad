package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Check box drawn as an image whose drawable or tint follows the selected state. A tap toggles
 * it unless the caller installs its own click listener, which then decides the state itself.
 * The listener hears every setSelected call (fromUser false) and every toggle by tap (true).
 */
public class SelectBox extends AppCompatImageView {
    private OnSelectChangedListener listener;

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox box, boolean fromUser, boolean selected);
    }

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(v -> toggle());
    }

    private void toggle() {
        boolean selected = !isSelected();
        super.setSelected(selected);
        if (listener != null) {
            listener.onSelectChanged(this, true, selected);
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (listener != null) {
            listener.onSelectChanged(this, false, selected);
        }
    }
}
