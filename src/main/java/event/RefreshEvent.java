package event;

/**
 * Asks views to reload; source is the class that sent it, so that class can ignore its own.
 */
public class RefreshEvent {

    private final Class<?> source;

    public RefreshEvent(Class<?> source) {
        this.source = source;
    }

    public Class<?> getSource() {
        return source;
    }
}
