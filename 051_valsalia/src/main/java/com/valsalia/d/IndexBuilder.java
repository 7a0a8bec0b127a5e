package com.valsalia.d;

import com.valsalia.global.OpenOptions;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects the entries of an index being rebuilt and sorts them: each entry is entryLength bytes,
 * the key of keyLength bytes then a record number of numberLength bytes. Bytes compare by their
 * weight in levels when it has one for every byte value, else by their unsigned value. kind is
 * the index's key kind and filter its condition.
 */
public class IndexBuilder {
    private final int entryLength;
    private final int[] levels;
    private final ArrayList<byte[]> entries = new ArrayList<byte[]>();

    public IndexBuilder(int kind, int entryLength, int keyLength, int numberLength, int[] levels,
            Object filter, OpenOptions options) {
        this.entryLength = entryLength;
        this.levels = levels;
    }

    /** Adds a copy of an entry. */
    public void addKey(byte[] entry, int flags, String encoding) {
        entries.add(Arrays.copyOf(entry, entryLength));
    }

    /** Sorts the entries once all are added. */
    public void flush(int flags, String encoding) {
        entries.sort((a, b) -> {
            for (int i = 0; i < entryLength; i++) {
                int x = a[i] & 0xff, y = b[i] & 0xff;
                int d = levels != null && levels.length > 255 ? levels[x] - levels[y] : x - y;
                if (d != 0)
                    return d;
            }
            return 0;
        });
    }

    public int size() {
        return entries.size();
    }

    /** Ends the adding; the sorted entries stay readable (the builder is kept as an index run). */
    public void close() {
    }
}
