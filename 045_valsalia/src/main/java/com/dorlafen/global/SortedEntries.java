package com.dorlafen.global;

/**
 * Entries kept in key order in a byte array, as PrimitiveArrays' searches read them.
 */
public interface SortedEntries {
    /** Where entry which starts. */
    int pageOffset(int which);

    /** The order of the prefix.length bytes at delta of buffer against prefix (<0, 0, >0). */
    int computeChecksum(byte[] buffer, int delta, byte[] prefix);
}
