package com.prisario.music.view.panel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lb.library.translucent.DirectoryLayout;

/**
 * Follows a screen's sliding play panel: keeps its slide offset for the screen's bar colours and
 * fades the root layout's navigation bar strip into the panel's colour as the panel opens.
 */
public class PanelHelper implements SlidingUpPanelLayout.PanelSlideListener {
    private final DirectoryLayout rootLayout;
    private final SlidingUpPanelLayout panelLayout;
    private float slideOffset;

    public PanelHelper(DirectoryLayout rootLayout, SlidingUpPanelLayout panelLayout) {
        this.rootLayout = rootLayout;
        this.panelLayout = panelLayout;
    }

    public float getSlideOffset() {
        return slideOffset;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        this.slideOffset = slideOffset;
        if (rootLayout != null) {
            int color = Color.BLACK;
            Drawable background = panel != null ? panel.getBackground() : panelLayout.getBackground();
            if (background instanceof ColorDrawable) {
                color = ((ColorDrawable) background).getColor();
            }
            int alpha = Math.round(Color.alpha(color) * slideOffset);
            rootLayout.setNavigationBarColor(alpha == 0 ? Color.TRANSPARENT : (color & 0x00ffffff) | (alpha << 24));
        }
    }
}
