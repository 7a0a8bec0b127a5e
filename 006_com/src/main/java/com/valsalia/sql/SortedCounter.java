/*
 * Keeps CountedKey entries in ascending order by their compareTo against a lookup value, so each
 * value has one entry whose count is found by binary search.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

public class SortedCounter extends ObjectArrayList {
    /**
     * increase count of this value.
     */
    public void increment(Object value, int value2) {
        // A present value gets its count raised. An absent one is inserted as a new ValueWrapper
        // at the position that the search reports.
        int idx = binarySearch(items, 0, size, value);
        if (idx >= 0) {
            ((CountedKey) items[idx]).add(value2);
        } else {
            ValueWrapper vw = new ValueWrapper(value, value2);
            insertAt(-(idx + 1), vw);
        }
    }

    /**
     * An absent value is ignored rather than added.
     */
    public void decrement(Object value, int count) {
        int idx = binarySearch(items, 0, size, value);
        if (idx >= 0) {
            ((CountedKey) items[idx]).subtract(count);
        }
    }

    public void put(Object value, int idx, int flag) {
        int idx2 = binarySearch(items, 0, size, value);
        if (idx2 >= 0) {
            ((CountedKey) items[idx2]).add(idx);
        } else {
            RowIndexCursor ic = new RowIndexCursor(value, idx, flag);
            insertAt(-(idx2 + 1), ic);
        }
    }

    public int locate(Object value) {
        return binarySearch(items, 0, size, value);
    }

    public int locateFrom(int idx, Object value) {
        return binarySearch(items, idx, size - idx, value);
    }

    /**
     * Searches arr[index .. index+count-1]. A miss returns -(insertion point + 1), so searching 7
     * among keys 2, 5, 9 returns -3, and insertAt then puts the value at position 2.
     */
    private static int binarySearch(Object[] arr, int index, int count, Object value) {
        int li = index;
        int hi = index + count - 1;
        int mid;
        int compareResult;

        while (li <= hi) {
            mid = (li + hi) / 2;
            compareResult = ((CountedKey) arr[mid]).compareTo(value);
            if (compareResult < 0) {
                li = mid + 1;
            } else if (compareResult > 0) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -(li + 1);
    }

}
