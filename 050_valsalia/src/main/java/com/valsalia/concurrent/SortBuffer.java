package com.valsalia.concurrent;

import java.util.ArrayList;

/**
 * Fixed-length entries kept in the order they are added, read back by position: IndexCursor's
 * bulk load queues the branch entries of each level of the tree it builds here.
 */
public class SortBuffer {
    private final int entryLength;
    private ArrayList<byte[]> entries;

    /** Entries of entryLength bytes; about expected of them, room grown by growBy. */
    public SortBuffer(int entryLength, int expected, int growBy) {
        this.entryLength = entryLength;
        this.entries = new ArrayList<byte[]>(Math.max(expected, growBy));
    }

    /** Adds a copy of the entry's first entryLength bytes. */
    public void add(byte[] entry) {
        byte[] copy = new byte[entryLength];
        System.arraycopy(entry, 0, copy, 0, Math.min(entry.length, entryLength));
        entries.add(copy);
    }

    public int size() {
        return entries.size();
    }

    /** Copies entry i into buffer. */
    public void get(int i, byte[] buffer) {
        System.arraycopy(entries.get(i), 0, buffer, 0, entryLength);
    }

    public void close() {
        entries = new ArrayList<byte[]>();
    }
}
