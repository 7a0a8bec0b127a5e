package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Entries of variable width packed in one byte array: where entry i starts, and how the entry at
 * an offset compares with a key (negative, zero or positive).
 */
public interface KeyComparator {
    int getSlot(int index);

    int compareKey(byte[] buf, int offset, byte[] key) throws SQLException;
}
