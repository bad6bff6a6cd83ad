package listener;

import android.view.View;

/**
 * Told which item of a list was clicked, with its row view and position.
 */
public interface ItemClickListener<T> {
    void onItemClick(T item, View view, int position);

    /**
     * The same click, coming from a menu popup.
     */
    default void onMenuItemClick(T item, View view, int position) {
        onItemClick(item, view, position);
    }
}
