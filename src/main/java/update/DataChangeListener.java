package update;

/** Told when a data source's content changed. */
public interface DataChangeListener {
    void onDataChanged();
}
