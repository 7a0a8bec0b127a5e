package com.valsalia.engine;

import com.valsalia.storage.ConnectionConfig;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sorts fixed-length records (key bytes, then data bytes) by their key, as ParadoxIndex needs
 * when it rebuilds an index. The keys are already in byte order (ParadoxIndex writes numbers with
 * flipped sign bits and upper-cases case-insensitive text), so they compare as unsigned bytes.
 * Every record added is kept (ParadoxIndex gives type 76 for an ascending secondary index and 82
 * otherwise; a descending secondary index may hold equal keys, so none is dropped). The records
 * are held in memory; the data size, field order, filter and settings of the constructor are not
 * needed for that.
 */
public class ExternalSorter {
    private final int recordSize;
    private final int keySize;
    private ArrayList<byte[]> records = new ArrayList<byte[]>();

    public ExternalSorter(int sortType, int recordSize, int keySize, int dataSize, int[] sortOrder,
            Object filter, ConnectionConfig config) {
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

    /** Sorts by key, keeping the order of equal keys. */
    public void sort(int count, String encoding) {
        records.sort((a, b) -> Arrays.compareUnsigned(a, 0, keySize, b, 0, keySize));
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
