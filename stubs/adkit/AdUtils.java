// Stand-in: no ad service is built in, so no ad is ever loaded and none may be shown.
package adkit;

import android.app.Activity;

public class AdUtils {

    /** Whether an ad may be shown over this activity now: never, as no ad is loaded. */
    public static boolean canShowAd(Activity activity) {
        return false;
    }
}
