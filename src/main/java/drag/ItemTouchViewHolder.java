package drag;

/**
 * A row told when ItemTouchCallback starts dragging it and when the drag ends.
 */
public interface ItemTouchViewHolder {
    default void onItemSelected() {
    }

    default void onItemClear() {
    }
}
