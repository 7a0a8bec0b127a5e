package com.valsalia.binary;

/**
 * A growable list of byte strings (row positions and index keys). A copy shares the strings but
 * not the list.
 */
public class BinaryData {
    private byte[][] items;
    private int size;

    public BinaryData(int capacity) {
        items = new byte[Math.max(capacity, 4)][];
    }

    public BinaryData(BinaryData other) {
        items = new byte[Math.max(other.size, 4)][];
        System.arraycopy(other.items, 0, items, 0, other.size);
        size = other.size;
    }

    public synchronized void ensureCapacity(int capacity) {
        if (capacity > items.length) {
            byte[][] n = new byte[Math.max(capacity, items.length * 2)][];
            System.arraycopy(items, 0, n, 0, size);
            items = n;
        }
    }

    public synchronized void add(byte[] b) {
        ensureCapacity(size + 1);
        items[size++] = b;
    }

    public synchronized byte[] get(int i) {
        if (i < 0 || i >= size)
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + size);
        return items[i];
    }

    public byte[] getBytesAt(int i) {
        return get(i);
    }

    public synchronized void set(int i, byte[] b) {
        if (i < 0 || i >= size)
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + size);
        items[i] = b;
    }

    public synchronized int size() {
        return size;
    }

    /** Position of the first string equal to b, or -1. */
    public synchronized int indexOf(byte[] b) {
        for (int i = 0; i < size; i++)
            if (java.util.Arrays.equals(items[i], b))
                return i;
        return -1;
    }

    public synchronized Object[] toArray() {
        Object[] a = new Object[size];
        System.arraycopy(items, 0, a, 0, size);
        return a;
    }

    /** The strings of a followed by those of b. */
    public static BinaryData concat(BinaryData a, BinaryData b) {
        BinaryData r = new BinaryData(a.size + b.size);
        for (int i = 0; i < a.size; i++)
            r.add(a.items[i]);
        for (int i = 0; i < b.size; i++)
            r.add(b.items[i]);
        return r;
    }
}
