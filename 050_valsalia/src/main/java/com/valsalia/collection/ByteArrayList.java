package com.valsalia.collection;

import java.util.Arrays;

/** A growable list of byte arrays (rows, keys, row ids as bytes), read by position. */
public class ByteArrayList {
    private byte[][] items;
    private int count;

    public ByteArrayList(int capacity) {
        items = new byte[Math.max(capacity, 1)][];
    }

    public int size() {
        return count;
    }

    public byte[] get(int index) {
        if (index < 0 || index >= count)
            throw new IndexOutOfBoundsException(index + " of " + count);
        return items[index];
    }

    public void add(byte[] value) {
        if (count == items.length)
            items = Arrays.copyOf(items, count * 2);
        items[count++] = value;
    }
}
