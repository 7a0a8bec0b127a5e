package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * What reads and changes a table's records for a connection, in its transaction: the cursors
 * (RowHandle) of the table's RecordHandles stand on its records.
 */
public interface ConnectionHandle extends Session {
    TransactionContext getTransaction();

    /** Attaches the shared table the handle's cursors read. */
    void setStore(Object table);

    Object getStore();

    /** The record the cursor stands on. */
    int getRecordNumber(RowHandle cursor) throws SQLException;

    /** Moves the cursor to a record; option 1 moves to it as it is. */
    boolean setRecordNumber(int recordNumber, RowHandle cursor, int option) throws SQLException;

    void release(RowHandle cursor);

    /** Writes what was changed at the cursor. */
    void flush(RowHandle cursor) throws SQLException;

    boolean hasValueAt(RowHandle cursor, int column) throws SQLException;

    /** Reads the columns of a record into values; false when there is no such record. */
    boolean fetchRow(RowHandle cursor, int recordNumber, int[] columns, Object[] values, Object[] expressions,
                     int[] types, boolean forUpdate, int timeout) throws SQLException;

    /** Adds the rows of a result set as records; their number. */
    int fill(int[] columns, ResultSet rows) throws SQLException;

    /** Sets columns to values at the current record; the record's number. */
    int updateRow(int[] columns, Object[] values, Object[] expressions) throws SQLException;

    /** Deletes (true) or recalls (false) a record. */
    boolean setFlag(int recordNumber, boolean delete) throws SQLException;

    Object getObject(RowHandle cursor, FieldValueSource source, int type, String encoding) throws SQLException;

    boolean isNull(int recordNumber) throws SQLException;

    boolean setObject(Object value, int recordNumber) throws SQLException;

    boolean setKey(Object key, int recordNumber) throws SQLException;
}
