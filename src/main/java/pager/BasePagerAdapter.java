package pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager adapter made from page holders. Subclasses create and bind a holder for a position;
 * after notifyDataSetChanged a page is kept while isViewForItem says it still shows the item at
 * its position, and rebuilt otherwise.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    private final List<PageHolder> holders = new ArrayList<>();

    public static class PageHolder {
        public final View itemView;
        int position;

        public PageHolder(View view) {
            this.itemView = view;
        }

        public int getPosition() {
            return position;
        }
    }

    public abstract int getItemCount();

    public abstract boolean isViewForItem(PageHolder holder);

    public abstract void bindItem(PageHolder holder);

    /**
     * Every page has view type 0.
     */
    public abstract PageHolder createItemHolder(ViewGroup parent, int viewType);

    /**
     * The holders of the pages that currently exist.
     */
    public List<PageHolder> getHolders() {
        return holders;
    }

    @Override
    public int getCount() {
        return getItemCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PageHolder holder = createItemHolder(container, 0);
        holder.position = position;
        bindItem(holder);
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        PageHolder holder = (PageHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((PageHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        PageHolder holder = (PageHolder) object;
        if (holder.position < getItemCount() && isViewForItem(holder)) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }
}
