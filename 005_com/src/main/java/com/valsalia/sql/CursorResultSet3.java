/*
 * Cursor-style result set whose navigation, key seeks, row loading and field reads all go to a
 * CachedTableAccess, passing along one row cursor held in state. seekTo fetches that cursor from
 * the data source handle for a row id. Later calls such as move, beforeFirst or getFieldValue then
 * hand the same cursor back to the table. Key seeks first turn the value into bytes and always use
 * mode 1.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CursorResultSet3 extends AbstractQueryResult
{
    /**
     * Transient, so it is null after deserialization as well as before the first seekTo; every
     * delegate passes whatever it holds at that moment.
     */
    private transient ResultCursor state = null;

    protected CursorResultSet3(CachedTableAccess table, String statement, com.valsalia.concurrent.StorageConfig config)
    {
        super(table, statement, config);
    }

    protected ResultCursor getRowState() {
        return state;
    }

    /**
     * Replaces the shared cursor, so every later navigation or field read works on the record
     * buffer for this row id.
     */
    protected void seekTo(int rowid) throws SQLException {
        state = super.dataSource.getHandle().getRecordBuffer(super.dataSource, rowid);
    }

    protected int getRowIdType() {
        return -2;
    }

    public void beforeFirst() throws SQLException {
        ((CachedTableAccess)super.dataSource).positionAtStart(state);
    }

    public void afterLast() throws SQLException {
        ((CachedTableAccess)super.dataSource).positionAtEnd(state);
    }

    /**
     * Each delegate casts super.dataSource to CachedTableAccess before the call.
     */
    public boolean move(long offset) throws SQLException {
        return ((CachedTableAccess)super.dataSource).moveCursor(state, offset);
    }

    /**
     * Turns the value into key bytes with NumericBytes and seeks with them, so a value and a
     * RowCursor holding the same bytes reach the same seekRow call.
     */
    public boolean acceptValue(Object value) throws SQLException {
        byte[] key = NumericBytes.objectToBytes(value);
        return seekKey(key, 1);
    }

    public boolean applyFilter(com.valsalia.data.RowCursor key) throws SQLException {
        return seekKey(key.getCurrentBytes(), 1);
    }

    private boolean seekKey(byte[] keyData, int mode) throws SQLException {
        return ((CachedTableAccess)super.dataSource).seekRow(keyData, state, mode);
    }

    protected int fetchRowCount(com.dorlafen.sql.DbValue[] args, ResultSet values) throws SQLException {
        return ((CachedTableAccess)super.dataSource).loadRows(args, values);
    }

    protected Object executeInternal(com.dorlafen.sql.DbValue[] args, Object[] targetValue, ResultHolder resultField) throws SQLException {
        return ((CachedTableAccess)super.dataSource).encodeRow(args, targetValue, resultField);
    }

    public Object getFieldValue(ColumnDescriptor column, int columnIndex, String conversionString) throws SQLException {
        return ((CachedTableAccess)super.dataSource).fetchValue(state, (ColumnWrapper)column, columnIndex, conversionString);
    }

    /**
     * Copies from the raw bytes of the current cursor, so seekTo must have set state first.
     */
    protected void writeBytes(com.valsalia.value.ExternalSorter target, byte[] specialValue, int value) throws SQLException {
        target.copyField(getRowState().getBytes(), specialValue, value);
    }

}
