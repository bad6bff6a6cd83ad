package com.google.android.material.tabs;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Links a TabLayout with a ViewPager2: one tab per page, labelled by the strategy, kept in step
 * both ways. Pages switch without the smooth scroll when a tab is tapped, so a far tab does not
 * page through every fragment in between.
 */
public final class MusicTabLayoutMediator {

    private final TabLayoutMediator mediator;

    public MusicTabLayoutMediator(@NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager,
                                  @NonNull TabLayoutMediator.TabConfigurationStrategy strategy) {
        mediator = new TabLayoutMediator(tabLayout, viewPager, true, false, strategy);
    }

    public void attach() {
        mediator.attach();
    }
}
