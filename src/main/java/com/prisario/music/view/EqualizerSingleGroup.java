package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of child views of which at most one is selected; tapping a child selects it and tells
 * the listener its index.
 */
public class EqualizerSingleGroup extends LinearLayout implements View.OnClickListener {
    private OnSingleSelectListener listener;
    private int selectIndex = -1;

    public interface OnSingleSelectListener {
        void onSingleSelect(ViewGroup parent, View view, int index);
    }

    public EqualizerSingleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this);
        child.setSelected(indexOfChild(child) == selectIndex);
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        this.listener = listener;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Selects the child at index, or none for an index out of range.
     */
    public void setSelectIndex(int index) {
        selectIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        int index = indexOfChild(v);
        setSelectIndex(index);
        if (listener != null) {
            listener.onSingleSelect(this, v, index);
        }
    }
}
