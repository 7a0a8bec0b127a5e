package com.valsalia.sql.text;

import com.valsalia.concurrent.OpenContext;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.ChangeRecord;
import com.valsalia.sql.FieldValueSource;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.RowHandle;
import com.valsalia.sql.RowImage;
import com.valsalia.sql.SessionContext;
import com.valsalia.sql.TransactionContext;
import com.valsalia.sql.TransactionalConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A session's hold on one opened text table (CsvDatabase.createConnectionHandle makes it for a
 * TextTable): the cursors of the TextTable read and change the shared TextTableStore's records through
 * it. No statement runs (the SQL parser's tables are empty), so it keeps no transaction open:
 * its changes go to the file as they are made (isolation 0).
 */
class TableConnection implements TransactionalConnection {
    private final SessionContext session;
    private final int openType;
    private final OpenContext context;
    private final TransactionContext transaction = new TransactionContext(0);
    private final ObjectList images = new ObjectList();
    private final ObjectList rollbacks = new ObjectList();
    private TextTableStore store;
    private RowHandle current;
    private int pendingNumber;
    private boolean released;

    TableConnection(SessionContext session, int openType, OpenContext context) {
        this.session = session;
        this.openType = openType;
        this.context = context;
    }

    public TransactionContext getTransaction() {
        return transaction;
    }

    public void setStore(Object table) {
        store = (TextTableStore) table;
    }

    public Object getStore() {
        return store;
    }

    public int getRecordNumber(RowHandle cursor) {
        return cursor.position;
    }

    public boolean setRecordNumber(int recordNumber, RowHandle cursor, int option) throws SQLException {
        current = cursor;
        if (recordNumber < 1 || store.isAfterLast(cursor, recordNumber)) return false;
        cursor.position = recordNumber;
        return true;
    }

    /** Gives the table's use back once; the last use closes it. */
    public void release(RowHandle cursor) {
        if (released || store == null) return;
        released = true;
        try {
            store.release(openType, -1);
        } catch (SQLException e) {
            session.getConnection().addWarning(new java.sql.SQLWarning(e.getMessage()));
        }
    }

    /** Changes are written as they are made: nothing is held. */
    public void flush(RowHandle cursor) {
    }

    public boolean hasValueAt(RowHandle cursor, int column) throws SQLException {
        byte[] record = read(cursor.position);
        return record != null && store.readColumnValue(record, 0, store.getColumn(column), cursor.position,
                                                       context.encoding) != null;
    }

    public boolean fetchRow(RowHandle cursor, int recordNumber, int[] columns, Object[] values,
                            Object[] expressions, int[] types, boolean forUpdate, int timeout) throws SQLException {
        byte[] record = read(recordNumber);
        if (record == null) return false;
        cursor.position = recordNumber;
        for (int i = 0; i < columns.length; i++) {
            values[i] = store.readColumnValue(record, 0, store.getColumn(columns[i]), recordNumber, context.encoding);
        }
        return true;
    }

    public int fill(int[] columns, ResultSet rows) throws SQLException {
        int count = 0;
        while (rows.next()) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = rows.getObject(i + 1);
            store.insertRecord(this, columns, values, null, context, context.encoding);
            count++;
        }
        return count;
    }

    public int updateRow(int[] columns, Object[] values, Object[] expressions) throws SQLException {
        int recordNumber = current == null ? 0 : current.position;
        store.updateRecord(this, recordNumber, new RowBuffer(1, store.getColumnCount(), store.getRecordSize()),
                           columns, values, expressions, null, false, 0, context.timeout, context.encoding);
        return recordNumber;
    }

    public boolean setFlag(int recordNumber, boolean delete) throws SQLException {
        return store.deleteRecord(this, recordNumber, delete, context.timeout, context.encoding);
    }

    public Object getObject(RowHandle cursor, FieldValueSource source, int type, String encoding) throws SQLException {
        byte[] record = read(cursor.position);
        return record == null ? null : store.readColumnValue(record, 0, source, cursor.position, encoding);
    }

    /** Whether there is no record recordNumber, or it is blank. */
    public boolean isNull(int recordNumber) throws SQLException {
        byte[] record = read(recordNumber);
        return record == null || store.isBlankRecord(record, 0);
    }

    /** A record's value is set by a statement, which needs the SQL parser. */
    public boolean setObject(Object value, int recordNumber) throws SQLException {
        throw new SQLFeatureNotSupportedException("Statements need the SQL parser, whose tables are empty in this release.");
    }

    /** A record's key is set by a statement, which needs the SQL parser. */
    public boolean setKey(Object key, int recordNumber) throws SQLException {
        throw new SQLFeatureNotSupportedException("Statements need the SQL parser, whose tables are empty in this release.");
    }

    /** A record not yet in the file gets a number below zero. */
    public int nextRecordNumber() {
        return --pendingNumber;
    }

    public void addRowImage(RowImage image) {
        images.add(image);
    }

    public void deferRollback(ChangeRecord change) {
        rollbacks.add(change);
    }

    /** Lays the latest image this connection holds of the record over record. */
    public void readPending(int recordNumber, byte[] record) {
        for (int i = images.size() - 1; i >= 0; i--) {
            RowImage image = (RowImage) images.get(i);
            if (image.recordNumber == recordNumber) {
                System.arraycopy(image.newData, 0, record, 0, record.length);
                return;
            }
        }
    }

    /** The record recordNumber as the file holds it; null when there is no such record. */
    private byte[] read(int recordNumber) throws SQLException {
        if (recordNumber < 1) return null;
        RowBuffer row = new RowBuffer(1, store.getColumnCount(), store.getRecordSize());
        return store.readRecords(transaction, recordNumber, 1, row, 0) < 1 ? null : row.data;
    }
}
