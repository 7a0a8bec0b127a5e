package com.valsalia.sql;

/**
 * The stored bytes of a row a cursor stands on.
 */
public class RowData extends BinaryData {
    public RowData(byte[] bytes) {
        super(bytes);
    }
}
