package com.valsalia.global;

/**
 * Start of each row in a buffer of rows of different lengths, as ArrayUtils' indexed binary
 * searches read them.
 */
public interface RowOffsets {
    int getOffset(int row);
}
