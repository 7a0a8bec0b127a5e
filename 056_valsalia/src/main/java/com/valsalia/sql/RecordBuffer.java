package com.valsalia.sql;

/**
 * The record an index's key columns are read from (its columns are bound to it): the record's
 * pointer and bytes, loaded before each key is evaluated.
 */
public class RecordBuffer extends QueryNode {
    /** The table whose records are loaded. */
    public final Object table;
    public byte[] pointer;
    public byte[] data;

    public RecordBuffer(Object table) {
        this.table = table;
    }

    public void load(byte[] pointer, byte[] data) {
        this.pointer = pointer;
        this.data = data;
    }
}
