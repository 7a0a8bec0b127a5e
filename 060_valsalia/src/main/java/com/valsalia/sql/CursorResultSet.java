/*
 * Row-level cursor operations for a ClosableObject whose source object is an AbstractTable2. Each
 * method fetches that table through getCursor and delegates to it, passing the statement's lock
 * timeout and config where the table takes them. Navigation works on a RowBuffer2 of row keys with
 * a position and a count, and cell values are evaluated lazily and cached per row and column.
 * Several helpers turn table errors into false, 0 or null instead of throwing.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class CursorResultSet extends ClosableObject {

    protected CursorResultSet(ConnectionState connection,
                              String sql, QualifiedName object, int readMode,
                              FileConfig table) {
        super(connection, sql, object, readMode, table);
    }

    protected AbstractTable2 getCursor() throws SQLException {
        return (AbstractTable2) getSourceObject();
    }

    protected boolean checkRecord(byte[] keyBytes) throws
        SQLException {
        return getCursor().isLocked(keyBytes);
    }

    /**
     * Returns false without locking when the cached row is already modified. It also returns false
     * when acquiring the lock throws, so callers only learn whether it succeeded.
     */
    protected boolean insertRecord(Object data,
                                   byte[] cacheRow) throws SQLException {
        if (getCursor().isModified(cacheRow)) {
            return false;
        }
        try {
            getCursor().acquireLock(data, cacheRow, false,
                                        statementState.lockTimeout);
        }
        catch (SQLException e) {
            return false;
        }
        return true;
    }
    protected boolean updateRecord(Object data, byte[] cache) throws
        SQLException {
        boolean b = getCursor().matchesBytes(data, cache);
        return b;
    }
    public void fetchInto(Vector v) throws SQLException {
        // Once released, nothing is added and v stays as given.
        if (!isReleased()) {
            getCursor().fillRows(v);
        }
    }
    /**
     * A released object still yields a result set, built from an empty vector.
     */
    public ResultSet toResultSet() throws SQLException {
        Vector v = new Vector();
        this.fetchInto(v);
        return getCursor().buildResultSet(v, config);
    }
    /**
     * Finds the key offset rows from the current one, then looks for it first at slot position +
     * offset, then among all buffered keys, then through a fetch from the table. Example: position
     * 3, offset 2 and count 10 check keys[5] first; with count 4 that slot is out of range and the
     * scan runs.
     */
    protected boolean seek(RowBuffer2 rowBuffer, int offset) throws
        SQLException {
        byte[] cache = nextKey(rowBuffer.keys[rowBuffer.position], offset);
        int index = rowBuffer.position + offset;
        if (index < rowBuffer.count && index >= 0 && ArrayUtil.bytesEqual(rowBuffer.keys[index], cache)) {
            rowBuffer.position = index;
            return true;
        }
        for (int i = 0; i < rowBuffer.count; i++) {
            if (ArrayUtil.bytesEqual(rowBuffer.keys[i], cache)) {
                rowBuffer.position = i;
                return true;
            }
        }
        return seekBytes(cache, rowBuffer, rowBuffer.loadCount);
    }
    protected boolean seekBytes(byte[] cache, RowBuffer2 rowBuffer,
                                int initialLoadCount) throws SQLException {
        return getCursor().fetchRow(scrollType, cache, rowBuffer,
                                    initialLoadCount, statementState.lockTimeout);
    }
    public byte[] nextKey(byte[] cache, int offset) throws SQLException {
        return getCursor().transformBlock(cache, offset);
    }
    /**
     * Copies result set columns 1..n into one reused array in columnIndices order and builds a
     * record from each row. Returns the number of rows read, which is 0 for an empty result set.
     */
    protected int loadRows(int columnIndices[], ResultSet rs) throws
        SQLException {
        AbstractTable2 table = getCursor();
        // prepareWrite runs once before any record is built.
        table.prepareWrite();
        int rows = 0;
        Object row[] = new Object[columnIndices.length];
        while (rs.next()) {
            for (int j = 0; j < columnIndices.length; j++) {
                row[j] = rs.getObject(j + 1);
            }
            table.buildRecordBytes(this, columnIndices, row,
                                   null, statementState,
                                   config);
            rows++;
        }
        return rows;
    }
    protected byte[] buildRecord(int[] columnIndices, Object[] newRow,
                                 Object[] cachedRow) throws SQLException {
        AbstractTable2 table = getCursor();
        table.prepareWrite();
        return table.buildRecordBytes(this, columnIndices, newRow, cachedRow,
                                      statementState,
                                      config);
    }
    protected byte[] updateRow(RowBuffer2 rowBuffer, byte cRecord[],
                               int colsPerform[], Object[] newRow,
                               Object[] cachedRow,
                               int[] columnIndexes, boolean hasAfterRow) throws SQLException {
        return getCursor().encodeRecord(this,cRecord,rowBuffer,colsPerform,
                                                newRow,
                                                cachedRow, columnIndexes, hasAfterRow, statementState,
                                                config);
    }
    protected boolean deleteRecord(byte cacheRow[], boolean cache) throws
        SQLException {
        return getCursor().writeRecord(this, cacheRow, cache, statementState,
                                       config);
    }

    /**
     * A deleted row yields null without evaluating anything. Otherwise the cell is evaluated once
     * and stored in values, and loaded marks it so later reads return the stored value.
     */
    protected Object getCellValue(RowBuffer2 rowBuffer, Column columnGet,
                                  int rowsRead, String inputStreamTmpDir) throws
        SQLException {
        AbstractTable2 cursor = getCursor();
        if (cursor.isDeleted(rowBuffer.
                             keys[rowBuffer.position])) {
            return null;
        }
        try {
            if (!rowBuffer.loaded[rowBuffer.position][columnGet.getIndex()]) {
                rowBuffer.values[rowBuffer.position][columnGet.getIndex()] = cursor.evalExpression(rowBuffer.rows[rowBuffer.position],columnGet, rowsRead,inputStreamTmpDir);
                rowBuffer.loaded[rowBuffer.position][columnGet.getIndex()] = true;
            }
            return rowBuffer.values[rowBuffer.position][columnGet.getIndex()];
        }
        catch (NullPointerException e) {
            // maybe this statement has been closed
            throw SQLState.SQLException("Maybe you are trying to access a closed table."
                , 393216);
        }
    }

    /**
     * Both resets leave one boundary key in slot 0 at position 0 with count 0, so no loaded rows
     * count as buffered.
     */
    protected void resetToStart(RowBuffer2 rowBuffer) throws SQLException {
        rowBuffer.keys[0] = getFirstKey();
        rowBuffer.position = 0;
        rowBuffer.count = 0;
    }

    protected void resetToEnd(RowBuffer2 rowBuffer) throws SQLException {
        rowBuffer.keys[0] = getLastKey();
        rowBuffer.position = 0;
        rowBuffer.count = 0;
    }

    protected byte[] getFirstKey() throws SQLException {
        return getCursor().createRowPlaceholder();
    }

    protected byte[] getLastKey() throws SQLException {
        return getCursor().createNewRecord();
    }

    protected int indexOf(byte[] block) throws SQLException {
        return getCursor().getRecordVersion(block);
    }

    /**
     * A table error is reported as 0.
     */
    protected int countMatches(byte[] block) {
        try {
            return getCursor().getLength(block);
        }
        catch (SQLException e) {
        }
        return 0;
    }

    /**
     * A table error is reported as null.
     */
    protected byte[] getKeyAt(int offset) {
        try {
            return getCursor().createRowIdBytes(offset);
        }
        catch (SQLException e) {
            return null;
        }
    }

    /**
     * Errors from the table are ignored.
     */
    protected void setCallback(RowKeyInfo callback) {
        try {
            getCursor().recycleRowBuffer(callback);
        }
        catch (SQLException e) {
        }
    }

}
