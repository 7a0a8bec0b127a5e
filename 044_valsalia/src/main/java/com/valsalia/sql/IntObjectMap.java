package com.valsalia.sql;

/**
 * A changed row kept by its row number until it is written: the row's key number, its bytes
 * before the change and after it. Entries are equal when their keys are.
 */
public class IntObjectMap {
    public int key;
    public byte[] before;
    public byte[] data;

    public IntObjectMap(int key, byte[] before, byte[] data) {
        this.key = key;
        this.before = before;
        this.data = data;
    }

    public boolean equals(Object other) {
        return other instanceof IntObjectMap && ((IntObjectMap) other).key == key;
    }

    public int hashCode() {
        return key;
    }
}
