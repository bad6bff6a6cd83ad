/*
 * The same forwarding on a LinearLayout: one replaceable listener, told of each configuration
 * change once the layout has handled it, with null meaning nobody hears it.
 */
package com.lb.library.configuration;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import listener.ConfigurationChangeListener;

/**
 * LinearLayout that forwards configuration changes (rotation, screen size) to a listener.
 */
public class ConfigurationLinearLayout extends LinearLayout {
    private ConfigurationChangeListener listener;

    public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigurationLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnConfigurationChangeListener(ConfigurationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without a listener the change is still handled by super and simply not passed on.
        if (listener != null) {
            listener.onConfigChanged(newConfig);
        }
    }
}
