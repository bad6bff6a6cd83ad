// Stand-in: no ad service is built in; these are the ids of the no-ad page, which holds no ad container.
package adv;

import media.music.musicplayer.R;

public class AdIds {
    /** The native ad container; the stand-in layout has none, so the page closes at once. */
    public static final int AD_CONTAINER = R.id.ad_native_container;
    public static final int CLOSE_BUTTON = R.id.ad_close_button;
}
