package com.dorlafen.global;

/** Where a reader is in a list of rows. */
public interface RowPointer {
    int getIndex();
}
