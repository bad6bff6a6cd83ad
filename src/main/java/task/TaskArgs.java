package task;

/**
 * A fixed list of arguments handed to a background task and back with its result.
 */
public class TaskArgs {
    private final Object[] values;

    private TaskArgs(Object[] values) {
        this.values = values;
    }

    public static TaskArgs of(Object... values) {
        return new TaskArgs(values);
    }

    public Object get(int index) {
        return values[index];
    }
}
