// Stand-in: no ad service is built in; the full native ad page is a layout with only a close button.
package adv;

import media.music.musicplayer.R;

public class AdLayouts {
    public static final int LAYOUT_FULL_NATIVE = R.layout.stub_full_native_ad;
}
