package com.valsalia.sql;

import com.valsalia.global.ArrayUtils;

/**
 * An entry of a sorted RowList: a key and the rows that hold it (missing from the first commit,
 * written from RowList and its two kinds, BufferedRecord and ListValue). Keys compare as unsigned
 * bytes; a one-byte key also compares against a single byte.
 */
public abstract class Row {
    protected byte[] rowBytes;

    protected Row(byte[] key) {
        this.rowBytes = key;
    }

    /** Adds row n to the rows of this key. */
    public abstract void merge(int n);

    /** Removes row n from the rows of this key. */
    public abstract void update(int n);

    /** Below zero when this key sorts before key, zero when equal. */
    public int compareKey(byte[] key) {
        return ArrayUtils.compareBytes(rowBytes, key);
    }

    public int compareByteKey(byte key) {
        return (rowBytes[0] & 0xFF) - (key & 0xFF);
    }
}
