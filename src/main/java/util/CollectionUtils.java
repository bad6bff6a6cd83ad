/*
 * Both methods hand the count to ListUtils.size, so the two names always return the same value.
 */
package util;

import java.util.Collection;

public class CollectionUtils {

    /**
     * The collection's size, 0 for null.
     */
    public static int size(Collection<?> collection) {
        return ListUtils.size(collection);
    }

    public static int getSize(Collection<?> collection) {
        return ListUtils.size(collection);
    }
}
