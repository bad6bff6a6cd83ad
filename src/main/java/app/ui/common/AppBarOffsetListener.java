package app.ui.common;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Fades the header image of a set page out as its app bar collapses: fully shown when expanded,
 * gone when collapsed.
 */
public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    private final View view;

    public AppBarOffsetListener(View view) {
        this.view = view;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        float fraction = range > 0 ? Math.abs(verticalOffset) / (float) range : 0f;
        view.setAlpha(1f - fraction);
    }
}
