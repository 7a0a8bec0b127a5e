package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.Table;

import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The open file of a table that cursors read: its fields and its records.
 */
public abstract class RecordFile {
    /**
     * Held while a cursor works on the file.
     */
    final ReentrantLock operation = new ReentrantLock();

    public abstract int getFieldCount();

    public abstract int getRecordLength();

    public abstract int getRecordCount() throws SQLException;

    /**
     * Reads record recno (from 1) into the current row of buffer; false when there is none.
     */
    public abstract boolean readRecord(int recno, RecordBuffer buffer) throws SQLException;

    /**
     * The descriptor of field i (from 0).
     */
    public abstract ColumnDesc describeColumn(int i, DriverConnection connection, Table table) throws SQLException;

    /**
     * The stored bytes of column in the current row of buffer, from byte start on.
     */
    public abstract byte[] readField(RecordBuffer buffer, ColumnDesc column, int start, String encoding)
            throws SQLException;

    /**
     * Rows describing the file's indexes: kind 3 as getIndexInfo gives them, kind 4 the primary
     * keys as getPrimaryKeys does.
     */
    public abstract ObjectList getIndexInfo(int kind) throws SQLException;

    /**
     * The encoding the file says its texts are in, or null.
     */
    public abstract String getFileEncoding();

    public abstract void close(int mode, int lockMode) throws SQLException;
}
