package com.valsalia.sql;

import java.util.Arrays;

/**
 * A row held by RowStore: its key, its state bytes and its value bytes. Rows equal by their key's
 * bytes, so a probe with the key set finds the row in a list.
 */
public class RowEntry {
    public byte[] key;
    public byte[] state;
    public byte[] value;

    public RowEntry(byte[] key, byte[] state, byte[] value) {
        this.key = key;
        this.state = state;
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof RowEntry && Arrays.equals(key, ((RowEntry) o).key);
    }

    public int hashCode() {
        return Arrays.hashCode(key);
    }
}
