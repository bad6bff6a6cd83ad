package helper;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window insets for the screens drawn behind the system bars.
 */
public class LayoutHelper {

    /**
     * Keeps the container's content clear of the navigation bar: its bottom padding follows the
     * bottom system-bar inset the root receives.
     */
    public static void apply(View rootView, int containerId) {
        View container = rootView.findViewById(containerId);
        if (container == null) {
            return;
        }
        int basePadding = container.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            container.setPadding(container.getPaddingLeft(), container.getPaddingTop(),
                    container.getPaddingRight(), basePadding + bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(rootView);
    }
}
