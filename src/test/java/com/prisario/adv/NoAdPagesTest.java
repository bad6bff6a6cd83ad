/*
 * Opens the two ad pages with no ad loaded and checks that each closes itself. OpenPage gives the
 * abstract app-open page a layout, a 3500 ms duration and an empty content step, so the page's own
 * timer decides when it finishes. The native ad page is opened once with a NativeAdListener stored
 * in TempStore under the key it reads, and once more after that.
 */
package com.prisario.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.prisario.adv.base.BaseAppOpenLoadingActivity;
import com.prisario.adv.shower.ui.SimpleNativeAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adkit.NativeAdListener;
import media.music.musicplayer.R;
import util.TempStore;

/** With no ad loaded, the app-open page times out and the native ad page closes at once. */
@RunWith(RobolectricTestRunner.class)
public class NoAdPagesTest {
    public static class OpenPage extends BaseAppOpenLoadingActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.stub_full_native_ad;
        }

        @Override
        protected long getDurationMillis() {
            // The timeout the test expects: not finished at 2500 ms, finished once the looper
            // reaches 3500 ms.
            return 3500;
        }

        @Override
        protected void initContent(Bundle savedInstanceState) {
        }
    }

    @Test
    public void appOpenPageTimesOutAndNativePageClosesThroughItsListener() {
        Activity open = Robolectric.buildActivity(OpenPage.class).setup().get();
        // Advancing the main looper's clock by 2500 ms and then 1000 ms straddles the 3500 ms
        // duration.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertFalse(open.isFinishing());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(open.isFinishing());

        List<String> calls = new ArrayList<>();
        TempStore.put("com.prisario.ads.admob_native_listener", new NativeAdListener() {
            @Override
            public void onAdOpened() {
                calls.add("opened");
            }

            @Override
            public void onAdClosed() {
                calls.add("closed");
            }
        });
        assertTrue(Robolectric.buildActivity(SimpleNativeAdActivity.class).setup().get().isFinishing());
        // Only onAdClosed is called: the page closes without ever reporting an open.
        assertEquals("[closed]", calls.toString());
        // Without a listener there is nobody to tell: the page just closes.
        assertTrue(Robolectric.buildActivity(SimpleNativeAdActivity.class).setup().get().isFinishing());
    }
}
