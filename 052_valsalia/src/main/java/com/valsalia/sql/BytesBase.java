package com.valsalia.sql;

import com.valsalia.global.ArrayUtils;

/**
 * A key of an index entry and the rows it points at, written from its callers (SortedKeyArray
 * keeps them sorted by key; BytesValue and BufferedBytes hold the rows). The key compares as
 * unsigned bytes; setValue and setCount record a row and a record count given for the key.
 */
public abstract class BytesBase {
    protected byte[] data;

    protected int value;

    protected int count;

    protected BytesBase(byte[] data) {
        this.data = data;
    }

    public int compareTo(byte[] key) {
        return ArrayUtils.compareBytes(data, key);
    }

    /**
     * Compares the key with key as unsigned bytes: 0 when they are the same, Integer.MAX_VALUE when
     * one starts with the other, else the difference of the first unequal bytes.
     */
    public int compare(byte[] key) {
        return ArrayUtils.compareRange(data, 0, data.length, key);
    }

    /** Compares the key's first byte with b. */
    public int compareTo(byte b) {
        return data.length == 0 ? -1 : (data[0] & 0xff) - (b & 0xff);
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
