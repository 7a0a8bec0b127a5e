package com.valsalia.concurrent;

import java.util.Arrays;

/**
 * A list of fixed-length entries that the index bulk loads fill level by level: each entry is a
 * written page's separator key and page number, appended in order and read back by position.
 */
public class RecordSpool {
    private final int entryLength;
    private byte[] data;
    private int count = 0;

    /** bufferSize is the room it starts with; cacheEntries the least number of entries it holds before it grows. */
    public RecordSpool(int entryLength, int bufferSize, int cacheEntries) {
        this.entryLength = entryLength;
        this.data = new byte[Math.max(bufferSize, entryLength * cacheEntries)];
    }

    public void append(byte[] entry) {
        if ((count + 1) * entryLength > data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        System.arraycopy(entry, 0, data, count++ * entryLength, entryLength);
    }

    public void get(int i, byte[] entry) {
        System.arraycopy(data, i * entryLength, entry, 0, entryLength);
    }

    public int size() {
        return count;
    }

    public void close() {
        data = new byte[0];
        count = 0;
    }
}
