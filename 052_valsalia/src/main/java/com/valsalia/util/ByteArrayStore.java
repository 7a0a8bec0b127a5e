package com.valsalia.util;

import java.util.ArrayList;

/**
 * A growable list of byte arrays (LOB pieces, matched keys), written from its callers.
 */
public class ByteArrayStore {
    private final ArrayList items;

    public ByteArrayStore(int capacity) {
        items = new ArrayList(Math.max(capacity, 0));
    }

    /** A copy that can be changed without changing other. */
    public ByteArrayStore(ByteArrayStore other) {
        items = new ArrayList(other.items);
    }

    public int size() {
        return items.size();
    }

    public byte[] get(int index) {
        return (byte[]) items.get(index);
    }

    /** The position of the first piece holding the same bytes as key, or -1. */
    public int indexOf(byte[] key) {
        for (int i = 0; i < items.size(); i++) {
            if (java.util.Arrays.equals((byte[]) items.get(i), key)) {
                return i;
            }
        }
        return -1;
    }

    public void append(byte[] bytes) {
        items.add(bytes);
    }

    public void appendByte(int b) {
        items.add(new byte[] {(byte) b});
    }

    /** Replaces the piece at index. */
    public void write(int index, byte[] bytes) {
        items.set(index, bytes);
    }

    /** Drops the piece at index. */
    public void remove(int index) {
        items.remove(index);
    }

    /** A new store with a's pieces, then b's. */
    public static ByteArrayStore concat(ByteArrayStore a, ByteArrayStore b) {
        ByteArrayStore r = new ByteArrayStore(a);
        r.items.addAll(b.items);
        return r;
    }
}
