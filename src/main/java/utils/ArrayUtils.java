package utils;

import java.util.Arrays;

/**
 * Вспомогательный класс для работы с массивами.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * Returns a new array of the same component type: the old elements, then the given one.
     */
    public static <T> T[] append(T[] array, T element) {
        // copyOf keeps the runtime component type, so an element that does not fit throws
        // ArrayStoreException.
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = element;
        return result;
    }

    /**
     * Returns a new array of the first array's component type: the first's elements, then the
     * second's, in order.
     */
    public static <T> T[] concatenate(T[] first, T[] second) {
        // The result is typed by first, so elements of second that do not fit throw as well.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
