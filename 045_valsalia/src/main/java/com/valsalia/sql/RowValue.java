package com.valsalia.sql;

/**
 * A row's contents as a caller reads them again and again into the same holder.
 */
public class RowValue {
    public byte[] bytes;

    /** Takes the contents of a row (a ByteRow or its bytes). */
    public void load(Object row) {
        bytes = ByteRow.toBytes(row);
    }
}
