package com.lb.library.translucent;

import android.view.WindowInsets;

/**
 * Told about the window insets a layout receives, before the layout applies them.
 */
public interface InsetsListener {
    void onInsets(WindowInsets insets);
}
