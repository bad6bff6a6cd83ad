package util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Null-safe list helpers. A null list counts as empty.
 */
public class ListUtils {

    /**
     * A test on one item.
     */
    public interface Condition<T> {
        boolean test(T t);
    }

    /**
     * A filter keeps the items it accepts; filterList and filterMap drop the others.
     */
    public interface Filter {
        boolean accept(Object o);
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int getSize(Collection<?> collection) {
        return size(collection);
    }

    /**
     * True when the index is no position of the list (a null list has none).
     */
    public static boolean isInvalidIndex(List<?> list, int index) {
        return index < 0 || index >= size(list);
    }

    public static boolean isOutOfBounds(List<?> list, int index) {
        return isInvalidIndex(list, index);
    }

    public static boolean isOutOfRange(List<?> list, int index) {
        return isInvalidIndex(list, index);
    }

    /**
     * Same size and equal items in the same order; null equals an empty list.
     */
    public static boolean isEqual(List<?> a, List<?> b) {
        if (size(a) != size(b)) {
            return false;
        }
        for (int i = 0; i < size(a); i++) {
            if (!EditableUtil.isEqual(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first item that passes, or null.
     */
    public static <T> T find(Collection<T> collection, Condition<? super T> condition) {
        if (collection != null) {
            for (T item : collection) {
                if (condition.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The position of the first item that passes, or -1.
     */
    public static <T> int indexOf(List<T> list, Condition<? super T> condition) {
        for (int i = 0; i < size(list); i++) {
            if (condition.test(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes every item that passes and returns how many were removed.
     */
    public static <T> int removeIf(Collection<T> collection, Condition<? super T> condition) {
        int removed = 0;
        if (collection != null) {
            Iterator<T> iterator = collection.iterator();
            while (iterator.hasNext()) {
                if (condition.test(iterator.next())) {
                    iterator.remove();
                    removed++;
                }
            }
        }
        return removed;
    }

    /**
     * A new list of the mapped items, in order.
     */
    public static <T, R> List<R> map(Collection<T> collection, Function<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>(size(collection));
        if (collection != null) {
            for (T item : collection) {
                result.add(mapper.apply(item));
            }
        }
        return result;
    }

    /**
     * Keeps the items the filter accepts, in place.
     */
    public static void filterList(Collection<?> collection, Filter filter) {
        if (collection != null) {
            collection.removeIf(item -> !filter.accept(item));
        }
    }

    /**
     * Keeps the entries (Map.Entry) the filter accepts, in place.
     */
    public static void filterMap(Map<?, ?> map, Filter filter) {
        if (map != null) {
            map.entrySet().removeIf(entry -> !filter.accept(entry));
        }
    }

    /**
     * How many items the filter accepts.
     */
    public static int countMatches(Collection<?> collection, Filter filter) {
        int count = 0;
        if (collection != null) {
            for (Object item : collection) {
                if (filter.accept(item)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A new modifiable list holding just the item.
     */
    public static <T> List<T> toSingleList(T item) {
        List<T> list = new ArrayList<>(1);
        list.add(item);
        return list;
    }

    public static <T> List<T> toList(T item) {
        return toSingleList(item);
    }

    public static <T> List<T> asList(T item) {
        return toSingleList(item);
    }
}
