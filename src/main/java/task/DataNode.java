package task;

/**
 * One item of a batch task, holding the object it works on.
 */
public class DataNode {
    private final Object data;

    public DataNode(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
