/*
 * Checks the BaseActivity contract through a minimal subclass, Screen, which names its layout and
 * records the view passed to initView. The test expects that view to be the content frame's first
 * child, expects the title set in initView to be there, expects the title to take the current
 * skin's title colour, and expects the activity to be an AudioController listener from setup until
 * destroy.
 */
package com.prisario.music.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import media.music.musicplayer.R;
import player.control.AudioController;
import theme.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Supplies only the two members this check needs, so any further behaviour seen comes from
     * BaseActivity.
     */
    public static class Screen extends BaseActivity {
        View initialized;

        @Override
        protected int getLayoutId() {
            return R.layout.layout_library_title;
        }

        @Override
        protected void initView(View view, Bundle savedInstanceState) {
            // Kept so the test can check, by identity, that the inflated layout is the view that
            // was initialised.
            initialized = view;
            ((TextView) view.findViewById(R.id.appwall_title)).setText("Songs");
        }
    }

    @Test
    public void inflatesItsLayout_initsIt_paintsItAndListens() {
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        Screen screen = controller.get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        assertSame(screen.initialized, content.getChildAt(0));
        TextView title = screen.findViewById(R.id.appwall_title);
        assertEquals("Songs", title.getText().toString());
        // The title text is compared with the current skin's title colour, so BaseActivity is
        // expected to colour it.
        assertEquals(ThemeManager.getInstance().getCurrentSkin().getTitleColor(), title.getCurrentTextColor());
        assertTrue(AudioController.getInstance().getListeners().contains(screen));
        // After destroy the activity must be gone from the listener list; the assertion below
        // checks it.
        controller.destroy();
        assertFalse(AudioController.getInstance().getListeners().contains(screen));
    }
}
