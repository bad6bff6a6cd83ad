package util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory hand-over of objects between a screen and its next instance (across rotation) or
 * between two screens. Nothing is written to disk.
 */
public class TempStore {
    private static final Map<String, Object> VALUES = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        VALUES.put(key, value);
    }

    public static void putInt(String key, int value) {
        put(key, value);
    }

    /**
     * Returns the stored value, or null; with remove the value is taken out of the store.
     */
    public static synchronized Object get(String key, boolean remove) {
        return remove ? VALUES.remove(key) : VALUES.get(key);
    }

    public static Object getObject(String key, boolean remove) {
        return get(key, remove);
    }
}
