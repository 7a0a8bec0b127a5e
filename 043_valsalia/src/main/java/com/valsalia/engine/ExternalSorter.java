package com.valsalia.engine;

import com.valsalia.storage.ConnectionConfig;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sorts fixed-length records (key bytes, then data bytes) by their key, as ParadoxIndex needs
 * when it rebuilds an index. The keys are already in byte order (ParadoxIndex writes numbers with
 * flipped sign bits and upper-cases case-insensitive text), so they compare as unsigned bytes.
 * Type 76 keeps every record; type 82 keeps one record per key, the first added. The records are
 * held in memory; the data size, field order, filter and settings of the constructor are not
 * needed for that.
 */
public class ExternalSorter {
    private final int sortType;
    private final int recordSize;
    private final int keySize;
    private ArrayList<byte[]> records = new ArrayList<byte[]>();

    public ExternalSorter(int sortType, int recordSize, int keySize, int dataSize, int[] sortOrder,
            Object filter, ConnectionConfig config) {
        this.sortType = sortType;
        this.recordSize = recordSize;
        this.keySize = keySize;
    }

    /** Adds a copy of the record's first recordSize bytes. */
    public void add(byte[] record, int count, String encoding) {
        records.add(Arrays.copyOf(record, recordSize));
    }

    public int size() {
        return records.size();
    }

    /** Sorts by key, keeping the order of equal keys; type 82 then drops repeated keys. */
    public void sort(int count, String encoding) {
        records.sort((a, b) -> Arrays.compareUnsigned(a, 0, keySize, b, 0, keySize));
        if (sortType == 82) {
            ArrayList<byte[]> unique = new ArrayList<byte[]>(records.size());
            for (byte[] record : records) {
                if (unique.isEmpty() || Arrays.compareUnsigned(unique.get(unique.size() - 1), 0, keySize, record, 0, keySize) != 0) {
                    unique.add(record);
                }
            }
            records = unique;
        }
    }

    /** Copies record i into target. */
    public void get(int i, byte[] target) {
        System.arraycopy(records.get(i), 0, target, 0, recordSize);
    }

    /** The bytes of the records held. */
    public int bufferSize() {
        return records.size() * recordSize;
    }

    public void close() {
        records = new ArrayList<byte[]>();
    }
}
