package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager over a LoopPagerAdapter that wraps round: with more than one page, swiping past the
 * last page shows the first again and the other way round. Positions in its own API (current
 * item, listener callbacks) are real adapter positions. Disabled, it ignores swipes.
 */
public class LoopViewPager extends ViewPager {
    /**
     * How many times the pages are repeated; the pager starts in the middle of the repeats.
     */
    private static final int REPEATS = 1000;
    private LoopPagerAdapter loopAdapter;
    private int scrollState = SCROLL_STATE_IDLE;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    private int getRealCount() {
        return loopAdapter != null ? loopAdapter.getCount() : 0;
    }

    private int toReal(int virtual) {
        int count = getRealCount();
        return count > 0 ? virtual % count : 0;
    }

    public void setAdapter(LoopPagerAdapter adapter) {
        if (loopAdapter != null) {
            loopAdapter.setPager(null);
        }
        loopAdapter = adapter;
        adapter.setPager(this);
        super.setAdapter(new InnerAdapter());
        int count = getRealCount();
        if (count > 1) {
            super.setCurrentItem(REPEATS / 2 * count, false);
        }
    }

    void onDataChanged() {
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            int real = getCurrentItem();
            adapter.notifyDataSetChanged();
            int count = getRealCount();
            // Recentres when the old place is past the new end, or when the pages started out
            // empty or single and the pager still sits in the first repeat.
            if (count > 1 && (super.getCurrentItem() >= count * REPEATS || super.getCurrentItem() < count)) {
                super.setCurrentItem(REPEATS / 2 * count + Math.min(real, count - 1), false);
            }
        }
    }

    @Override
    public int getCurrentItem() {
        return toReal(super.getCurrentItem());
    }

    /**
     * Moves to a real position by the shortest way round.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = getRealCount();
        if (count <= 1) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        int current = super.getCurrentItem();
        int target = current - current % count + item;
        if (target - current > count / 2) {
            target -= count;
        } else if (current - target > count / 2) {
            target += count;
        }
        super.setCurrentItem(Math.max(0, Math.min(count * REPEATS - 1, target)), smoothScroll);
    }

    /**
     * Smooth, as the base pager's own one-argument setter once laid out.
     */
    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        super.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(toReal(position), scrollState != SCROLL_STATE_IDLE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    public void addPageChangeListener(OnPageChangeListener listener) {
        addOnPageChangeListener(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    private class InnerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int count = getRealCount();
            return count > 1 ? count * REPEATS : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int real = toReal(position);
            LoopPagerAdapter.PageHolder holder = loopAdapter.createHolder(real);
            holder.position = real;
            holder.virtualPosition = position;
            loopAdapter.bindHolder(holder);
            loopAdapter.getHolders().add(holder);
            container.addView(holder.view);
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LoopPagerAdapter.PageHolder holder = (LoopPagerAdapter.PageHolder) object;
            loopAdapter.getHolders().remove(holder);
            container.removeView(holder.view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((LoopPagerAdapter.PageHolder) object).view == view;
        }

        /**
         * After a data change a page whose slot still exists is kept and rebound in place when
         * its item changed; pages past the new end are dropped.
         */
        @Override
        public int getItemPosition(Object object) {
            LoopPagerAdapter.PageHolder holder = (LoopPagerAdapter.PageHolder) object;
            if (holder.virtualPosition >= getCount()) {
                return POSITION_NONE;
            }
            holder.position = toReal(holder.virtualPosition);
            if (loopAdapter.isItemChanged(holder)) {
                loopAdapter.bindHolder(holder);
            }
            return POSITION_UNCHANGED;
        }
    }
}
