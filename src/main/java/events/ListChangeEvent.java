package events;

/** Tells listeners that a list shown by the target class changed. */
public class ListChangeEvent {
    private final Class targetClass;

    public ListChangeEvent(Class targetClass) {
        this.targetClass = targetClass;
    }

    public Class getTargetClass() {
        return targetClass;
    }
}
