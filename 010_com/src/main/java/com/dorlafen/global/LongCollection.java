package com.dorlafen.global;

/**
 * Record numbers that an index search collects.
 */
public interface LongCollection {
    /** The number of record numbers held. */
    long getCount();

    void add(long value);

    /** The NTH record number in ascending order. */
    long get(long nth);
}
