/*
 * Lays a RecyclerView of 20 items, each 100 px high, into a 400 by 800 px box and checks how
 * SectionScrollAdapter turns a scroll fraction into a pixel offset and back. It also checks that
 * the total height given to the scroll listener counts rows rather than items when a grid puts two
 * items on each row.
 */
package ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionScrollAdapterTest {

    /** 20 rows of 100 px: the list is 2000 px high (the floating button's test scrolls them too). */
    public static class Rows extends SectionScrollAdapter {
        @Override
        protected int getSpanSize(int viewType) {
            return 100;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            // Each item's view is 100 px high, matching the 100 that getSpanSize gives, so the
            // laid-out list really is 2000 px tall.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 20;
        }
    }

    private static RecyclerView list(RecyclerView.LayoutManager manager, SectionScrollAdapter adapter) {
        // A set-up activity supplies a real context for the view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView view = new RecyclerView(activity);
        view.setLayoutManager(manager);
        view.setAdapter(adapter);
        layout(view);
        return view;
    }

    private static void layout(RecyclerView view) {
        // The 800 px height is the visible screen, so the scrollable range is 2000 - 800 = 1200
        // px.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
    }

    @Test
    public void fractionAndOffset_convertThroughTheRowHeights() {
        Rows adapter = new Rows();
        RecyclerView view = list(new LinearLayoutManager(null), adapter);
        SectionScrollAdapter.ScrollHelper[] ready = new SectionScrollAdapter.ScrollHelper[1];
        // The listener is read on the next line, so this relies on setScrollListener handing over
        // the helper at once for a list that is already laid out.
        adapter.setScrollListener(helper -> ready[0] = helper);
        // 20 items at 100 px each gives 2000.
        assertEquals(2000, ready[0].getTotalHeight());
        assertEquals(0f, adapter.getScrollPercent(), 0f);
        adapter.setScrollPercent(0.5f);
        // The re-layout is what applies the requested position before it is read back.
        layout(view);
        // Half of the 1200 px beyond the 800 px screen: row 6 at the top.
        assertEquals(6, ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition());
        // 600 of 1200 px gives 0.5.
        assertEquals(0.5f, adapter.getScrollPercent(), 0.001f);
        view.scrollBy(0, 30);
        // 30 px more scrolls to 630 of the 1200 px range, so the fraction is 0.525.
        assertEquals(630f / 1200, adapter.getScrollPercent(), 0.001f);

        // Two columns: ten rows of 100 px.
        Rows grid = new Rows();
        list(new GridLayoutManager(null, 2), grid);
        grid.setScrollListener(helper -> ready[0] = helper);
        // 20 items in 2 columns make 10 rows of 100 px, so the total is 1000 rather than 2000.
        assertEquals(1000, ready[0].getTotalHeight());
    }
}
