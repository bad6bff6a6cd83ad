package drag;

/**
 * An adapter whose rows ItemTouchCallback lets the user drag.
 */
public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
