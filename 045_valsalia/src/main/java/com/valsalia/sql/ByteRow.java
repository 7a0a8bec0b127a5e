package com.valsalia.sql;

/**
 * A table row as its stored bytes, as the row changes and a computed column's current row hold
 * it.
 */
public class ByteRow {
    public final byte[] bytes;

    public ByteRow(byte[] bytes) {
        this.bytes = bytes;
    }

    /** The bytes of a row given as a ByteRow or as its bytes. */
    public static byte[] toBytes(Object row) {
        return row instanceof ByteRow ? ((ByteRow) row).bytes : (byte[]) row;
    }
}
