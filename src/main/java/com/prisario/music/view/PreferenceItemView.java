package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import helper.AppSettings;

import media.music.musicplayer.R;

/**
 * One settings row: a title with optional tips below it, an optional summary on the right and,
 * for checkable rows, a select box. A checkable row keeps its state in AppSettings under its id
 * name without the "preference_" prefix (R.id.preference_show_directory is "show_directory").
 * A tap toggles and stores the state and tells the listener, unless the caller sets its own
 * click listener and drives the state itself.
 */
public class PreferenceItemView extends LinearLayout {
    private final TextView titleView;
    private final TextView tipsView;
    private final TextView summaryView;
    private final SelectBox selectBox;
    private final String key;
    private PreferenceItemChangeListener listener;

    public interface PreferenceItemChangeListener {
        void onPreferenceChanged(PreferenceItemView preferenceView, boolean isChecked);
    }

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padH = dp(16);
        int padV = dp(12);
        setPadding(padH, padV, padH, padV);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        texts.addView(titleView);
        tipsView = new TextView(context);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        texts.addView(tipsView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        summaryView = new TextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams summaryParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        summaryParams.leftMargin = dp(8);
        addView(summaryView, summaryParams);

        selectBox = new SelectBox(context, null);
        selectBox.setImageResource(R.drawable.lc1_select_box);
        selectBox.setTag("selectBox");
        // The row handles taps; the box only shows the state the row passes down to it.
        selectBox.setClickable(false);
        selectBox.setFocusable(false);
        LayoutParams boxParams = new LayoutParams(dp(24), dp(24));
        boxParams.leftMargin = dp(8);
        addView(selectBox, boxParams);

        boolean checkable = true;
        boolean defaultValue = false;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
            titleView.setText(a.getText(R.styleable.PreferenceItemView_prefTitle));
            tipsView.setText(a.getText(R.styleable.PreferenceItemView_prefTips));
            summaryView.setText(a.getText(R.styleable.PreferenceItemView_prefSummary));
            checkable = a.getBoolean(R.styleable.PreferenceItemView_prefCheckable, checkable);
            defaultValue = a.getBoolean(R.styleable.PreferenceItemView_prefDefaultValue, defaultValue);
            a.recycle();
        }
        updateTextVisibility();
        selectBox.setVisibility(checkable ? VISIBLE : GONE);

        String name = null;
        if (getId() != NO_ID) {
            name = getResources().getResourceEntryName(getId());
            if (name.startsWith("preference_")) {
                name = name.substring("preference_".length());
            }
        }
        key = name;
        if (checkable) {
            loadState(defaultValue);
            super.setOnClickListener(v -> {
                boolean checked = !isSelected();
                setChecked(checked);
                if (listener != null) {
                    listener.onPreferenceChanged(this, checked);
                }
            });
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    private void loadState(boolean defaultValue) {
        if (key != null) {
            super.setSelected(AppSettings.getInstance().getBoolean(key, defaultValue));
        }
    }

    private void updateTextVisibility() {
        tipsView.setVisibility(TextUtils.isEmpty(tipsView.getText()) ? GONE : VISIBLE);
        summaryView.setVisibility(TextUtils.isEmpty(summaryView.getText()) ? GONE : VISIBLE);
    }

    public void setOnPreferenceChangedListener(PreferenceItemChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the value used while nothing is stored yet, and shows the resulting state.
     */
    public void setDefaultValue(boolean defaultValue) {
        loadState(defaultValue);
    }

    /**
     * Shows and stores the state; the listener is not told.
     */
    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    /**
     * Shows and stores the state, so rows that drive their own state through setSelected keep it.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (key != null) {
            AppSettings.getInstance().putBoolean(key, selected);
        }
    }

    public void setTips(int resId) {
        setTips(getResources().getText(resId));
    }

    public void setTips(CharSequence tips) {
        tipsView.setText(tips);
        updateTextVisibility();
    }

    public void setSummeryOn(CharSequence summary) {
        summaryView.setText(summary);
        updateTextVisibility();
    }

    public TextView getTipsView() {
        return tipsView;
    }

    public SelectBox getSelectBox() {
        return selectBox;
    }
}
