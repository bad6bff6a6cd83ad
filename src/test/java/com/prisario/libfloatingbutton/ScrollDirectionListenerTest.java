/*
 * Checks that the scroll direction listener reports a step only when its size exceeds the
 * threshold. Positive dy counts as down and negative dy as up.
 */
package com.prisario.libfloatingbutton;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollDirectionListenerTest {

    @Test
    public void reportsOnlySteps_overTheThreshold() {
        StringBuilder seen = new StringBuilder();
        ScrollDirectionListener listener = new ScrollDirectionListener() {
            @Override
            void onScrollUp() {
                seen.append('U');
            }

            @Override
            void onScrollDown() {
                seen.append('D');
            }
        };
        listener.setThreshold(8);
        // Steps of exactly 8 equal the threshold and report nothing, so only 9 and -9 append,
        // giving "DU"; a null RecyclerView is enough for these calls.
        listener.onScrolled(null, 0, 8);
        listener.onScrolled(null, 0, -8);
        listener.onScrolled(null, 0, 9);
        listener.onScrolled(null, 0, -9);
        assertEquals("DU", seen.toString());
    }
}
