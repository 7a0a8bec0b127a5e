package com.valsalia.sql;

/**
 * What a scan asks of a whole index key beyond its SortContext's per-column ranges, as the index
 * pages' writeFields test each key with it; the walk's caller hands it in.
 */
public interface Cursor {

    /** Whether the key, in the index's byte form, meets the condition. */
    boolean accept(byte[] key);
}
