package com.valsalia.country;

import com.dorlafen.concurrent.ConnectOptions;

import java.sql.SQLException;

/**
 * The columns that a materialized join row carries beyond its keys: totalLength bytes that
 * RecordLayout reserves after the row's header and that write fills for the current row.
 */
public abstract class RowWriter {
    public int totalLength;

    /** Writes the current row's columns into row from offset on. */
    public abstract void write(byte[] row, int offset, ConnectOptions options) throws SQLException;

    /** Takes up the states of the columns from row at offset again, as a grouping row of a sort has them (ExternalSorter.complete). */
    protected abstract void decode(byte[] row, int offset, int mode) throws SQLException;
}
