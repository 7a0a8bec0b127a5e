package com.valsalia.global;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Array helpers of the row sets.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /**
     * A new array of the same component type and of newLength elements, holding the count
     * elements of array that start at from.
     */
    public static Object resize(Object array, int from, int count, int newLength) {
        Object copy = Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, from, copy, 0, Math.min(count, newLength));
        return copy;
    }

    /**
     * Sorts rows[from..to) by the given columns in turn, each one descending where its flag says
     * so (ascending when descending is null or shorter).
     */
    public static void sort(int[][] rows, int from, int to, int[] columnIndexes, boolean[] descending) {
        Arrays.sort(rows, from, to, (a, b) -> {
            for (int i = 0; i < columnIndexes.length; i++) {
                int c = Integer.compare(a[columnIndexes[i]], b[columnIndexes[i]]);
                if (c != 0)
                    return descending != null && i < descending.length && descending[i] ? -c : c;
            }
            return 0;
        });
    }
}
