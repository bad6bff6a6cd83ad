/*
 * Checks that sort and lock-screen values written through the AppSettings singleton are read back
 * by a separately built instance on the same application, and which defaults apply to keys never
 * set.
 */
package helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void valuesKept_acrossANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().setSortKey(-1, "artist", false);
        AppSettings.getInstance().setSortReverse(-1, true, false);
        AppSettings.getInstance().setLockScreenEnabled(false);
        // A new instance rather than getInstance, so the values must come from storage, not from
        // the singleton's fields.
        AppSettings again = new AppSettings(context);
        assertEquals("artist", again.getSortMode(-1));
        assertTrue(again.getSortReverse(-1));
        assertFalse(again.isLockScreenEnabled());
        // Song-selection screens keep their own sort; albums sort by track unless set.
        assertEquals("title", again.getSortKey(-1, true));
        assertEquals("track", again.getSortMode(-5));
    }
}
