package fab;

/**
 * Handed to FloatingActionButton.attachToRecyclerView with the list it follows.
 */
public interface ScrollCallback {
}
