package com.valsalia.expr;

import com.valsalia.storage.DriverConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The sort of an index's entries before the B-tree is built from them, written from its callers
 * (the text table's reindex, which adds each record's key and 4-byte record number, and
 * BTreeNode.bulkLoad, which reads the sorted keys and record numbers back): each entry is
 * keyLength key bytes followed by valueLength value bytes. finish orders the entries by their keys
 * in the collation's byte weights, keeping the order they were added in for equal keys; under mode
 * 82, as in the index pages' searches, only the first entry of a run of equal keys stays, and
 * under mode 76 every entry stays. The entries are kept in memory.
 */
public class KeySorter {
    private final int mode;

    private final int entryLength;

    private final int keyLength;

    private final int[] collation;

    private final DriverConfig config;

    private ArrayList entries = new ArrayList();
    /** The entry a result set's cursor stands on: -1 before the first, size() after the last. */
    private int cursor = -1;

    public KeySorter(int mode, int entryLength, int keyLength, int valueLength, int[] collation,
            Object comparator, DriverConfig config) {
        this.mode = mode;
        this.entryLength = entryLength;
        this.keyLength = keyLength;
        this.collation = collation;
        this.config = config;
    }

    /** Adds a copy of the entry's first entryLength bytes. */
    public void add(byte[] entry, int evalMode, String encoding) {
        entries.add(Arrays.copyOf(entry, entryLength));
    }

    /** Sorts the entries added. */
    public void finish(int evalMode, String encoding) {
        Object[] sorted = entries.toArray();
        Arrays.sort(sorted, new Comparator() {
            public int compare(Object a, Object b) {
                return compareKeys((byte[]) a, (byte[]) b);
            }
        });
        entries = new ArrayList(sorted.length);
        for (int i = 0; i < sorted.length; i++) {
            if (mode == 82 && i > 0 && compareKeys((byte[]) sorted[i - 1], (byte[]) sorted[i]) == 0) {
                continue;
            }
            entries.add(sorted[i]);
        }
    }

    private int compareKeys(byte[] a, byte[] b) {
        for (int i = 0; i < keyLength; i++) {
            int d = collation[a[i] & 0xff] - collation[b[i] & 0xff];
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** The number of entries. */
    public int size() {
        return entries.size();
    }

    public int count() {
        return entries.size();
    }

    /** Copies the key of the entry at row into key. */
    public void readKey(int row, byte[] key) {
        System.arraycopy((byte[]) entries.get(row), 0, key, 0, keyLength);
    }

    /** Copies the value bytes of the entry at row to the start of data. */
    public void readEntry(int row, byte[] data) {
        System.arraycopy((byte[]) entries.get(row), keyLength, data, 0, entryLength - keyLength);
    }

    /** The folder the tree's builder keeps its temporary pages in: the connection's temp folder. */
    public File getStorage() {
        return config.getTempDir();
    }

    /** Puts the cursor before the first entry (a result set's scan of a prepared select restarts). */
    public void beforeFirst() {
        cursor = -1;
    }

    /** Puts the cursor after the last entry. */
    public void afterLast() {
        cursor = entries.size();
    }

    /** Moves the cursor step entries, backwards when negative; false once it leaves the entries. */
    public boolean next(int step) {
        cursor = Math.max(-1, Math.min(entries.size(), cursor + step));
        return cursor >= 0 && cursor < entries.size();
    }

    /** A copy of the entry the cursor stands on. */
    public byte[] current() {
        return ((byte[]) entries.get(cursor)).clone();
    }

    public void close() {
        entries.clear();
    }
}
