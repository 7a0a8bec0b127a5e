package com.valsalia.sql;

/**
 * The rows an index condition selected, cached by a table under key. hits counts the reuses
 * since the last eviction; noCache keeps the entry out of the cache; source is where its rows
 * come from, handed on to the entries built from it.
 */
public abstract class CacheEntry {
    public String key;

    public int hits;

    public boolean noCache;

    public Object source;

    /** Whether the rows come straight from record numbers. */
    public boolean mappable;

    private int[] scan;

    private int scanPosition;

    protected CacheEntry(String key, Object source) {
        this.key = key;
        this.source = source;
    }

    /** How many rows the entry holds. */
    public abstract int rowCount();

    /** An estimate of the bytes the entry takes in the cache. */
    public abstract int byteSize();

    /** The entry's row numbers, in ascending order. */
    public abstract RecordSet toRecordSet(Object target);

    /** Starts a scan of the rows before the first. */
    public void rewind() {
        scan = toRecordSet(null).rows;
        scanPosition = -1;
    }

    /** Moves the scan to the next row; false past the last. */
    public boolean next() {
        if (scan == null) {
            rewind();
        }
        return ++scanPosition < scan.length;
    }

    /** The row id of the scan's current row. */
    public byte[] getRowId() {
        return com.valsalia.global.RowidBytes.encode(scan[scanPosition]);
    }
}
