package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The session of a key table: the storage engine a TableQuery (and its READ_COMMITTED and
 * REPEATABLE_READ forms) and its stored records and resource pools work through, written from
 * those callers as the members they call. No engine of this release extends it: the text tables
 * are AbstractTable sessions, and nothing opens a key table.
 */
public abstract class KeyTableSession extends AbstractTableStatement {
    protected KeyTableSession(String dbUrl, String tableName, int tableId, int rowCount, int level,
                                int gen1, int maxCache) throws SQLException {
        super(dbUrl, tableName, tableId, rowCount, level, gen1, maxCache);
    }

    public abstract boolean test(byte[] key) throws SQLException;

    public abstract boolean isLocked(byte[] key) throws SQLException;

    public abstract void insert(Object owner, byte[] key, boolean replace, int flags) throws SQLException;

    public abstract void loadRows(Vector target) throws SQLException;

    public abstract ResultSet buildResultSet(Vector rows, String encoding) throws SQLException;

    public abstract boolean seek(Object owner, byte[] target, ByteRowBuffer buffer, int preserve, int flags)
            throws SQLException;

    public abstract byte[] transform(byte[] rowKey, int delta) throws SQLException;

    public abstract void clearRows() throws SQLException;

    public abstract byte[] loadRow(TableQuery table, int[] fields, Object[] values, int flags, String encoding,
                                   Object[] validations) throws SQLException;

    public abstract byte[] updateRow(TableQuery table, byte[] key, ByteRowBuffer rb, int[] fields, Object[] values,
                                     Object[] validations, int[] types, boolean checking, int visibility, int flags,
                                     String encoding) throws SQLException;

    public abstract boolean checkRow(TableQuery table, byte[] key, boolean live, int flags, String encoding)
            throws SQLException;

    public abstract boolean isEmptyKey(byte[] key) throws SQLException;

    public abstract boolean isNullKey(byte[] key);

    public abstract Object readColumn(byte[] row, ColumnInfo2 column, int columnIndex, String tzId) throws SQLException;

    public abstract byte[] firstKey() throws SQLException;

    public abstract byte[] lastKey() throws SQLException;

    public abstract int indexOf(byte[] key) throws SQLException;

    public abstract int findNull(byte[] key) throws SQLException;

    public abstract byte[] keyAt(int index) throws SQLException;

    public abstract void removeCursor(BaseBuffer buffer) throws SQLException;

    public abstract void setMarked(StoredRecord record, boolean marked) throws SQLException;

    public abstract void remove(StoredRecord record) throws SQLException;

    public abstract boolean isStored(StoredRecord record) throws SQLException;

    public abstract int countKeys(byte[] key) throws SQLException;

    public abstract Object findValue(Object value, byte[] key, boolean exact, int timeout) throws SQLException;

    public abstract void storeValue(Object value, byte[] key) throws SQLException;

    public abstract int computeTimeout(boolean locking, int defaultTimeout) throws SQLException;

    public abstract void returnToPool(ResourcePool pool);

    public abstract int countEntries(byte[] data);
}
