package com.valsalia.b;

/**
 * The fields found on one CSV line: for each, its first and last byte offsets, in line order.
 * The pairs returned by get can be changed in place.
 */
public class FieldPositions {
    private int[][] fields;
    private int count;

    public FieldPositions(int capacity) {
        fields = new int[Math.max(capacity, 4)][];
    }

    public void add(int first, int last) {
        if (count == fields.length) {
            int[][] n = new int[count * 2][];
            System.arraycopy(fields, 0, n, 0, count);
            fields = n;
        }
        fields[count++] = new int[] {first, last};
    }

    public int[] get(int i) {
        if (i >= count)
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + count);
        return fields[i];
    }

    public int size() {
        return count;
    }

    public void clear() {
        count = 0;
    }
}
