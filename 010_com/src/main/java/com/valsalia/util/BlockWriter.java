package com.valsalia.util;

/**
 * Writes the key of a row into a buffer at an offset: a record number, or the bytes of a row key.
 */
public interface BlockWriter {
    void write(long key, byte[] buffer, int offset);

    void write(byte[] key, byte[] buffer, int offset);
}
