package com.dorlafen.global;

/**
 * Sorted entries inside a page: where entry i starts, and how the bytes there compare with a key.
 */
public interface SearchableEntries {
    int getOffset(int i);

    int compareKey(byte[] data, int offset, byte[] key);
}
