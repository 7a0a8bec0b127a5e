package com.valsalia.engine;

import com.valsalia.concurrent.OpenContext;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects the entries of an index being rebuilt and sorts them. Each entry is entryLength bytes:
 * the key, then a record number. Bytes compare by their weights (levels).
 */
public class KeySorter {
    private final int entryLength;
    private final int[] levels;
    private ArrayList<byte[]> entries = new ArrayList<byte[]>();

    /**
     * kind, keyLength and numberLength describe the index (its key kind, the length of the key and
     * of the record number), and filter its condition; the order is the levels' alone.
     */
    public KeySorter(int kind, int entryLength, int keyLength, int numberLength, int[] levels,
                     Object filter, OpenContext settings) {
        this.entryLength = entryLength;
        this.levels = levels;
    }

    /** Adds a copy of an entry. */
    public void add(byte[] entry, int flags, String encoding) {
        entries.add(Arrays.copyOf(entry, entryLength));
    }

    /** Sorts the entries once all are added. */
    public void finish(int flags, String encoding) {
        entries.sort((a, b) -> {
            for (int i = 0; i < entryLength; i++) {
                int d = levels[a[i] & 0xff] - levels[b[i] & 0xff];
                if (d != 0) {
                    return d;
                }
            }
            return 0;
        });
    }

    /** The i-th entry, in order once finish has run. */
    public byte[] get(int i) {
        return entries.get(i);
    }

    public int size() {
        return entries.size();
    }

    public void close() {
        entries = new ArrayList<byte[]>();
    }
}
