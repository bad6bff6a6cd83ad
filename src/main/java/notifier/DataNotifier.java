package notifier;

/** Holds the listener type for data-change notices. */
public class DataNotifier {

    public interface Listener {
        void onDataChanged();
    }
}
