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
}
