package listener;

/**
 * Something that reacts to a change of the music sources. A storage change counts as one, so a
 * ChangeListener can be registered with StorageHelper directly.
 */
public interface ChangeListener extends StorageListener {
    void onChange();

    @Override
    default void onStorageChanged() {
        onChange();
    }
}
