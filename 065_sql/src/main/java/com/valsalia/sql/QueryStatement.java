/*
 * Provides the query side of a statement by passing its work to the statement's result handler,
 * cast to OracleResultHandler on each call. Row positioning works on a ResultState whose keys,
 * rows, cache and loaded arrays are indexed by its current row. seekRow looks for a key among the
 * first count loaded keys before it asks the handler to search the table. getColumnValue reads
 * values of the current row through a per-row cache. Rows go out through fetchInto or executeQuery
 * and come in through importRows or buildRecord, which reset the handler before building.
 */
package com.valsalia.sql;

import com.valsalia.file.Context;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.Table;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class QueryStatement extends BaseStatement {
    protected QueryStatement(ConnectionHandle conn,
                        String sql,
                        Table table,
                        int resultType,
                        Context context) {
        super(conn, sql, table, resultType, context);
    }
    //-------------------------------------------------
    //    Internal functions
    //-------------------------------------------------
    protected OracleResultHandler getDelegate() throws SQLException {
        // The cast throws ClassCastException if the base class holds a handler of another type;
        // each helper below calls this again instead of keeping the handler in a field.
        return (OracleResultHandler) getResultHandler();
    }
    protected boolean isLongValue(byte[] keyBytes) throws SQLException {
        return getDelegate().isLong(keyBytes);
    }
    protected boolean tryInsert(Object value, byte[] keyBytes) throws SQLException {
        // A null key is refused before the handler is asked to insert, and an SQLException from
        // insertValue becomes false, so callers get false both for a null key and for a failed
        // insert; an exception from isNullKey itself still propagates.
        if (getDelegate().isNullKey(keyBytes)) return false;
        try {
            getDelegate().insertValue(value, keyBytes, false, context);
            return true;
        } catch (SQLException exception) {
            return false;
        }
    }
    protected boolean tryUpdate(Object value, byte[] keyBytes) throws SQLException {
        return getDelegate().updateValue(value, keyBytes);
    }
    //-----------------------------------------------------------------------
    //   Fetch rows into rowSet unless the statement is done
    //-----------------------------------------------------------------------
    public void fetchInto(Vector rowSet) throws SQLException {
        // Once the statement is done, the vector is left exactly as the caller passed it.
        if (isDone())
            return;
        getDelegate().fetchRows(rowSet);
    }
    //-----------------------------------------------------------------------
    // execute statement, return a resultset object
    //-----------------------------------------------------------------------
    public ResultSet executeQuery() throws SQLException {
        // A fresh vector is made on every call, so when the statement is already done toResultSet
        // receives it empty.
        Vector rowSet = new Vector();
        fetchInto(rowSet);
        return getDelegate().toResultSet(rowSet, resultType);
    }

    protected boolean seekRow(ResultState rs, int seekPosition) throws SQLException {
        // The current row's key is sliced at seekPosition, and the row expected to hold it lies
        // seekPosition rows away: with current 3 and seekPosition 2, keys[5] is tried first, but
        // only if count is above 5.
        byte[] keyCur = sliceBytes(rs.keys[rs.current], seekPosition);
        int seekRow = rs.current + seekPosition;
        // try the expected position first, then scan the loaded keys
        if (seekRow < rs.count && seekRow >= 0 && ByteUtil.compare(rs.keys[seekRow], keyCur) == 0) {
            rs.current = seekRow;
            return true;
        }
        // The fallback is a linear scan from index 0 that takes the first exact byte match, so
        // with duplicate keys the lowest index wins.
        for (int i = 0; i < rs.count; i++)
            if (ByteUtil.compare(rs.keys[i], keyCur) == 0) {
                rs.current = i;
                return true;
            }
        // The table is searched, bounded by rs.limit, only when no loaded key matches; the result
        // is whatever the handler's search returns.
        return searchRows(keyCur, rs, rs.limit);
    }
    //   search the table for the given keyBytes
    protected boolean searchRows(byte[] keyBytes, ResultState rs, int rstLimited) throws SQLException {
        return getDelegate().search(table, keyBytes, rs, rstLimited, context);
    }
    public byte[] sliceBytes(byte[] compound, int offset) throws SQLException {
        return getDelegate().sliceBytes(compound, offset);
    }
    //---------------------------------------------------------------------------
    // import data from resultset, return number of imported rows
    //---------------------------------------------------------------------------
    protected int importRows(int[] select_column, ResultSet resultset) throws SQLException {
        int rowCount = 0;
        OracleResultHandler delegate = getDelegate();
        // reset is called once before the loop, not before each row as buildRecord does.
        delegate.reset();
        int columnCount = select_column.length;
        // One cell array is reused for every row; each pass overwrites all columnCount slots
        // before buildRow, so a handler that kept the array would see it overwritten by the next
        // row.
        Object[] cell = new Object[columnCount];
        while (resultset.next()) {
            for (int index = 0; index < columnCount; ++index)
                cell[index] = resultset.getObject(index + 1);
            delegate.buildRow(this, select_column, cell, context, this.resultType, null);
            ++rowCount;
        }
        // The count is zero when the result set has no rows.
        return rowCount;
    }
    //--------------------------------------------------------------------------
    // Build a record from the given columns and values
    // @param cloumn_insert: list of column numbers
    // @param data: list of columns' values
    // @param extra_data: extra data passed to the handler
    //--------------------------------------------------------------------------
    protected byte[] buildRecord(int[] cloumn_insert, Object[] data, Object[] extraData) throws SQLException {
        OracleResultHandler delegate = getDelegate();
        // The handler is reset before every single build, not once per batch.
        delegate.reset();
        return delegate.buildRow(this, cloumn_insert, data, context, resultType, extraData);
    }
    protected byte[] buildRowData(ResultState rs, byte[] k_bytes, int[] cloumn_insert,
                                  Object[] data, Object[] extra_data, int[] sumColumnList, boolean flag, int columnCount) throws
            SQLException {
        return getDelegate().buildRowData(this, k_bytes, rs, cloumn_insert, data, extra_data, sumColumnList, flag,
                                          columnCount, context, resultType);
    }
    //---------------------------------------------------------------------------
    // Read the row denoted by keyBytes
    //---------------------------------------------------------------------------
    protected boolean readValue(byte[] keyBytes, boolean isRelative) throws SQLException {
        return getDelegate().readRow(this, keyBytes, isRelative, context, resultType);
    }
    //----------------------------------------------------------------------------
    // Return a column value of the current row; values are cached per row
    // unless the character column is read directly
    //----------------------------------------------------------------------------
    protected Object getColumnValue(ResultState rs, ColumnDesc colInfo, int dataType, String dtClass) throws SQLException {
        // A null value for the current key returns null before the cache is touched.
        if (getDelegate().isNullValue(rs.keys[rs.current])) return null;
        try {
            // Character columns skip the cache when dataType is odd and not 7: dataType 3 reads a
            // VARCHAR afresh on every call, while dataType 7 or 2 goes through the cache.
            if (dataType != 7 && (dataType & 1) != 0)
                if (colInfo.getType() == Types.VARCHAR || colInfo.getType() == Types.CHAR)
                    return getDelegate().getColumnValue(rs.rows[rs.current], colInfo, dataType, dtClass);
            // The loaded flag, not a null test on the cache, marks a cached value, so a null
            // column value is fetched once and is then served from the cache as well.
            if (rs.loaded[rs.current][colInfo.index] == false) {
                rs.cache[rs.current][colInfo.index] = getDelegate().getColumnValue(rs.rows[rs.current], colInfo, dataType, dtClass);
                rs.loaded[rs.current][colInfo.index] = true;
            }
            return rs.cache[rs.current][colInfo.index];
        } catch (java.lang.NullPointerException ne) {
            throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
        }
    }
    protected void loadKeyState(ResultState rs) throws SQLException {
        // The cursor is reset to row 0 with the fetched key in keys[0]; loadValueState below does
        // the same with the fetched value bytes.
        rs.keys[0] = getKeyBytes();
        rs.current = rs.count = 0;
    }
    protected void loadValueState(ResultState rs) throws SQLException {
        rs.keys[0] = getValueBytes();
        rs.current = rs.count = 0;
    }

    protected byte[] getKeyBytes() throws SQLException {
        return getDelegate().fetchKey();
    }

    protected byte[] getValueBytes() throws SQLException {
        return getDelegate().fetchValue();
    }

    protected int getLength(byte[] k_bytes) throws SQLException {
        return getDelegate().lengthOf(k_bytes);
    }

    protected int writeBlock(byte[] keyBytes) {
        try {
            // An SQLException yields 0, which callers cannot tell apart from a real count of zero.
            return getDelegate().rowCount(keyBytes);
        } catch (SQLException ne) {
            return 0;
        }
    }

    protected byte[] readBlock(int blockId) {
        try {
            // An SQLException yields null instead of a block.
            return getDelegate().readBlockAt(blockId);
        }
        catch (SQLException ne) {
            return null;
        }
    }

    protected void applyTo(RowSet rowSet) {
        try {
            // An SQLException from applyRows is passed to the caller as an unchecked exception.
            getDelegate().applyRows(rowSet);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }
}
