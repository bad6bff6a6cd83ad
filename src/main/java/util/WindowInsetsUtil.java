package util;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * For screens drawn edge to edge: the content container keeps clear of the navigation bar and the
 * side insets. The top is left to the pages, which place their own status bar space.
 */
public class WindowInsetsUtil {

    public static void applyInsets(View root, int containerId) {
        final View container = root.findViewById(containerId);
        if (container == null) {
            return;
        }
        final int left = container.getPaddingLeft();
        final int right = container.getPaddingRight();
        final int bottom = container.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            container.setPadding(left + bars.left, container.getPaddingTop(), right + bars.right, bottom + bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(root);
    }
}
