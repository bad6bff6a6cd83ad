/*
 * Checks that the floating button hides on a downward list scroll and reappears on an upward one.
 * The test builds the layout in code: a RecyclerView filled by SectionScrollAdapterTest.Rows, with
 * a 100x100 button over it in a FrameLayout. It then attaches the button to the list and scrolls
 * both ways by 300 px.
 */
package com.prisario.libfloatingbutton;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ui.adapter.SectionScrollAdapterTest;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FloatingActionButtonTest {

    @Test
    public void hidesOnADownwardScroll_showsOnAnUpwardOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new SectionScrollAdapterTest.Rows());
        FloatingActionButton button = new FloatingActionButton(activity, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list);
        root.addView(button, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Both extra arguments are null here; only the list is needed for the scroll tracking
        // under test.
        button.attachToRecyclerView(list, null, null);
        // Idling once lets the first layout run, so the list has rows to scroll through.
        ShadowLooper.idleMainLooper();

        list.scrollBy(0, 300);
        // The second of looper time lets the hide change finish before visibility is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, button.getVisibility());
        list.scrollBy(0, -300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
