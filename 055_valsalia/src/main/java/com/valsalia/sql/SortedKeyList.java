/*
 * Keeps ByteKey elements sorted ascending by compareData so lookups can use binary search. The put
 * methods either update the element whose key matches or insert a new one at the insertion point,
 * which preserves the order.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

public class SortedKeyList extends ObjectArrayList {
    public void putValue(byte[] key, int value) {
        // A negative result -(p + 1) is turned back into insertion point p.
        int index = binarySearch(elements, 0, size, key);
        if (index >= 0)
            ((ByteKey) this.elements[index]).add(value);
        else
            insert(-(index + 1), new ByteStreamBuffer(key, value));
    }

    /**
     * Absent keys are ignored.
     */
    public void updateIfPresent(byte[] key, int length) {
        int index = binarySearch(elements, 0, size, key);
        if (index >= 0)
            ((ByteKey) this.elements[index]).setLength(length);
    }

    public void putRange(byte[] key, int offset, int size) {
        int index = binarySearch(elements, 0, this.size, key);
        if (index >= 0)
            ((ByteKey) this.elements[index]).add(offset);
        else
            insert(-(index + 1), new RowBufferWriter(key, offset, size));
    }

    public int indexOf(byte[] key) {
        return binarySearch(elements, 0, this.size, key);
    }

    /**
     * Searches from start to the end of the list; the result is an absolute index, or -(p + 1)
     * when absent.
     */
    public int indexOfFrom(int start, byte[] key) {
        return binarySearch(elements, start, this.size - start, key);
    }

    /**
     * Example: with keys a, c, e and key d, mid 1 (c) sends low to 2, then mid 2 (e) sends high to
     * 1, so -3 is returned and putValue inserts at 2.
     */
    private static int binarySearch(Object[] byteKeys, int start, int length, byte[] key) {
        int low = start;
        int high = start + length - 1;
        do {
            if (low > high)
                return -(low + 1);

            int mid = (low + high) / 2;
            int cmp = ((ByteKey) byteKeys[mid]).compareData(key);
            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        } while (true);
    }

    /**
     * Same search, comparing each element through compareFirstByte against a single byte.
     */
    private static int binarySearchByte(Object[] byteKeys, int start, int length, byte key) {
        int low = start;
        int high = start + length - 1;
        do {
            if (low > high)
                return -(low + 1);

            int mid = (low + high) / 2;
            int cmp = ((ByteKey) byteKeys[mid]).compareFirstByte(key);
            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        } while (true);
    }
}
