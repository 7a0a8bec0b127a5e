package com.valsalia.sql;

/**
 * The row a table's column expressions read their values from: the table it belongs to and the
 * row's key (its contents where a row is staged to be decoded).
 */
public class RecordHolder {
    protected final AbstractTable source;
    public Object rowKey;

    public RecordHolder(AbstractTable source) {
        this.source = source;
    }
}
