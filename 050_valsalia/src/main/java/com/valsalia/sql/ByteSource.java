package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Base of the row sources a statement reads (tables, result sets, joins): named by the statement
 * (its alias), each gives its current row's key and bytes.
 */
public abstract class ByteSource {
    protected String name;

    protected ByteSource(String name) {
        this.name = name;
    }

    /** The name the statement gives this source (its alias). */
    public void setName(String name) {
        this.name = name;
    }

    /** The key of the current row. */
    protected abstract byte[] currentKey() throws SQLException;

    /** The bytes of the current row. */
    protected abstract byte[] getBytes() throws SQLException;

    /** The record number (row id) of the current row. */
    public abstract int getRecordNumber() throws SQLException;
}
