package com.valsalia.concurrent;

/**
 * A list of fixed-length entries that an index build appends to and reads back by position
 * (missing from the first commit; written from IndexNode.bulkBuild, which keeps the entries of
 * each tree level in it): the entry length, the number of entries expected and a block count
 * for the caller's page size. The entries are held in memory.
 */
public class SortBuffer {
    private final int entryLength;
    private byte[] data;
    private int count;

    public SortBuffer(int entryLength, int capacity, int blocks) {
        this.entryLength = entryLength;
        this.data = new byte[Math.max(capacity, 1) * entryLength];
    }

    public int size() {
        return count;
    }

    /** Appends the first entryLength bytes of entry. */
    public void add(byte[] entry) {
        if ((count + 1) * entryLength > data.length) {
            byte[] grown = new byte[Math.max(data.length * 2, (count + 1) * entryLength)];
            System.arraycopy(data, 0, grown, 0, count * entryLength);
            data = grown;
        }
        System.arraycopy(entry, 0, data, count * entryLength, entryLength);
        count++;
    }

    /** Copies entry i into entry. */
    public void get(int i, byte[] entry) {
        System.arraycopy(data, i * entryLength, entry, 0, entryLength);
    }

    public void close() {
        data = null;
        count = 0;
    }
}
