// Stand-in: no app wall is built in; the sidebar's gift icon holder animates nothing.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;

public class AppWallSidebarAnimLayout extends AppWallAnimLayout {

    public AppWallSidebarAnimLayout(Context context) {
        super(context);
    }

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called when the drawer opens; the stand-in has no gift to animate. */
    public void playAnimation() {
    }
}
