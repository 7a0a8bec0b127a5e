package com.valsalia.sql;

/**
 * The bytes of the record a cursor stands on, and its record number (1 for the first record,
 * 0 before the first).
 */
public class RowBuffer {
    public final byte[] data;
    public int position;

    public RowBuffer(int recordLength) {
        data = new byte[recordLength];
    }
}
