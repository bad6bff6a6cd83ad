// Stand-in for the ad library's banner container: this build loads no ads, so it stays empty and gone.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The place of a banner ad in a layout. No ad is ever loaded, so the container takes no space
 * whether ads are enabled for the screen or not.
 */
public class BannerAdsContainer extends FrameLayout {

    public BannerAdsContainer(Context context) {
        this(context, null);
    }

    public BannerAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    /** Whether this screen may show a banner; with no ad loaded the container stays gone. */
    public void setAdEnable(boolean enabled) {
        setVisibility(View.GONE);
    }
}
