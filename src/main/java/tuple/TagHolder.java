package tuple;

/**
 * A pair of slots read and written by index (0 or 1).
 */
public class TagHolder {
    private final Object[] slots = new Object[2];

    public static TagHolder of(Object first, Object second) {
        TagHolder holder = new TagHolder();
        holder.slots[0] = first;
        holder.slots[1] = second;
        return holder;
    }

    public Object get(int index) {
        return slots[index];
    }

    public void set(int index, Object value) {
        slots[index] = value;
    }
}
