package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The file of a table as a cursor reads it: its fields, its records by number and the value of
 * a field in a record.
 */
public interface TableFile {
    int getFieldCount();

    /** The column of field i, for a cursor of the connection. */
    ColumnMeta createColumn(BaseConnection connection, int i) throws SQLException;

    int getRecordCount() throws SQLException;

    /** Reads record recno (from 1) into the buffer; false past the last record. */
    boolean readRecord(int recno, RowBuffer buffer) throws SQLException;

    /** The value of the column in the buffer's record. */
    Object readColumn(ColumnMeta column, RowBuffer buffer, String charset) throws SQLException;

    void close(int mode, int lockMode) throws SQLException;
}
