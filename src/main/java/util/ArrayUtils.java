package util;

public class ArrayUtils {

    /**
     * The position of the first equal value, or -1 (also for a null array).
     */
    public static int indexOf(int[] array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The array's length, 0 for null.
     */
    public static int getLength(Object[] array) {
        return array == null ? 0 : array.length;
    }
}
