package com.valsalia.sql;

/**
 * A row change that RecordCache keeps until it is written: the row's key, its new bytes (values)
 * and the bytes it had before (extraValues), which an update or a delete gives back to the index.
 * RecordCache files it in a RecordList under index, the row index of its key (size()).
 */
public class CachedRecord extends SizeProvider {
    public byte[] key;
    public byte[] values;
    public byte[] extraValues;
    public int index;

    public int size() {
        return index;
    }
}
