package com.valsalia.collection;

import java.util.Arrays;

/** A growing list of byte arrays (the keys of the rows a filter keeps), in the order added. */
public class ByteArrayList {
    private byte[][] items;
    private int size;

    public ByteArrayList(int capacity) {
        items = new byte[Math.max(capacity, 1)][];
    }

    public ByteArrayList(ByteArrayList other) {
        items = Arrays.copyOf(other.items, Math.max(other.items.length, 1));
        size = other.size;
    }

    public void add(byte[] item) {
        insert(size, item);
    }

    public void insert(int index, byte[] item) {
        if (index < 0 || index > size)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        if (size == items.length)
            items = Arrays.copyOf(items, size * 2);
        System.arraycopy(items, index, items, index + 1, size - index);
        items[index] = item;
        size++;
    }

    public byte[] remove(int index) {
        byte[] item = get(index);
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
        return item;
    }

    public byte[] get(int index) {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        return items[index];
    }

    public int size() {
        return size;
    }

    /** The position of the first entry with item's content; -1 where there is none. */
    public int indexOf(byte[] item) {
        for (int i = 0; i < size; i++)
            if (Arrays.equals(items[i], item))
                return i;
        return -1;
    }

    /** A new list: a's entries, then b's. */
    public static ByteArrayList concat(ByteArrayList a, ByteArrayList b) {
        ByteArrayList list = new ByteArrayList(a.size + b.size);
        System.arraycopy(a.items, 0, list.items, 0, a.size);
        System.arraycopy(b.items, 0, list.items, a.size, b.size);
        list.size = a.size + b.size;
        return list;
    }
}
