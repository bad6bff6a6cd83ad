package shortcut;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Whether the launcher can pin shortcuts to the home screen.
 */
public class ShortcutSupport {

    public static boolean isSupported(Context context) {
        return context != null && ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
