// Stand-in: no ad service is built in; no app-open ad is ever loaded, so none is shown.
package adkit;

import android.app.Activity;

/** A loaded app-open ad. */
public interface AppOpenAd {

    void show(Activity activity);
}
