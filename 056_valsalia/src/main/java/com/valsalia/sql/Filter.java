package com.valsalia.sql;

/**
 * What a query asks of an index key beyond the range its WholeKeyCondition bounds (an IN list's
 * members, a value it must differ from), as the index pages' readFields test each key with it;
 * the walk's caller hands it in.
 */
public interface Filter {

    /** Whether the key, in the index's byte form, meets the condition. */
    boolean accept(byte[] key);
}
