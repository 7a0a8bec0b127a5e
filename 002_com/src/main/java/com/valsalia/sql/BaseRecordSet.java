/*
 * Routes row reads, inserts, updates, deletes, locks and result-set builds to the IndexHost that
 * getSessionHandle returns. Cursor movement uses a RecordCursor that must also be an OffsetRange.
 * Its offset holds the absolute row number, currentRow the position inside the fetched block, and
 * rowCount the block's size. moveRow stays inside the block when it can and otherwise calls
 * seekRecord to read a new block. When config.flags is 4096, single-row reads are kept in
 * rowCache. updateRow and lockRow first drop an entry, and doClose empties the map.
 */
package com.valsalia.sql;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.DateTimeConverter;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntObjectMap;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.ResourceHandle;
import com.valsalia.sql.common.ColumnDef;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

public class BaseRecordSet extends StatementBase {

    /**
     * Holds copies of single-row cursors, filled only on the 4096 path of seekRecord. That path
     * clears the map once it holds more than getBatchSize() entries, so its size stays at most
     * getBatchSize() plus one.
     */
    private IntObjectMap rowCache = new IntObjectMap();

    protected BaseRecordSet(ConnectionHandle owner, String position, ColumnDef externalData, int m, OpenOptions config) {
        super(owner, position, externalData, m, config);
    }

    /**
     * Casts the session handle, so a handle of any other type throws ClassCastException here and
     * in every method that reaches the table.
     */
    protected IndexHost getTable() throws SQLException {
        return (IndexHost) getSessionHandle();
    }

    /**
     * A negative matchTimeout is answered false without asking the table; zero and above go to the
     * table's hasRow.
     */
    protected boolean hasRow(int matchTimeout) throws SQLException {
        if (matchTimeout < 0) {
            return false;
        } else {
            return getTable().hasRow(matchTimeout);
        }
    }

    /**
     * Decodes a row number. A negative number, a failed tryLock or an SQLException from acquireLock
     * all yield null rather than an error.
     */
    protected ResourceHandle convertBytes(Object granted, byte[] src) throws SQLException {

        // tryLock is reached only for a non-negative decoded value, because && short-circuits.
        int index = ByteCodec.fromBytes(src);
        if (index >= 0 && tryLock(index)) {
            try {
                // The lock is asked for with false as the third argument and the configured
                // timeout.
                return getTable().acquireLock(granted, index, false, config.timeout);
            } catch (SQLException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Decodes src the same way as convertBytes, but skips the sign and tryLock checks and returns
     * the table's answer unchanged.
     */
    protected boolean handleAck(Object granted, byte[] src) throws SQLException {

        return getTable().acknowledge(granted, ByteCodec.fromBytes(src));
    }

    public void addRows(Vector schemaList) throws SQLException {
        // Rows are filled only while the table is open.
        if (!isClosed()) {
            getTable().fillRows(schemaList);
        }
    }

    /**
     * Builds the result from whatever addRows collected, so a closed table gives a result set
     * built from an empty vector.
     */
    public ResultSet executeQuery() throws SQLException {
        Vector schemaList = new Vector();
        addRows(schemaList);
        return getTable().buildResultSet(schemaList, currentCatalog);
    }

    /**
     * The version is simply the cursor's absolute offset, so 0 means no current row; getCellValue
     * returns null in that case.
     */
    protected int getRowVersion(RecordCursor cursor) throws SQLException {
        return ((OffsetRange) cursor).offset;
    }

    protected void clearRow(RecordCursor cursor) {

        ((OffsetRange) cursor).offset = 0;
        // With rowCount 0 the next moveRow can't step inside the block and always goes through
        // seekRecord.
        cursor.currentRow = 0;
        cursor.rowCount = 0;
    }

    /**
     * Places the cursor after the last row.
     */
    protected void markRowInvalid(RecordCursor cursor) throws SQLException {
        ((OffsetRange) cursor).offset = getBlockSize(false) + 1;
        // An empty block here likewise sends the next moveRow to seekRecord.
        cursor.currentRow = 0;
        cursor.rowCount = 0;
    }

    /**
     * Steps rowSize rows from the current offset. Example: offset 12, currentRow 2 and rowCount 5
     * mean the block holds rows 10 to 14. With rowSize 1, nextOffset is 13 and the block start is
     * 10; 13 lies in [10, 15), so currentRow becomes 3 and offset 13 with no read. With rowSize 4,
     * 16 lies outside, and seekRecord reads fetchSize rows from 16.
     */
    protected boolean moveRow(RecordCursor cursor, int rowSize) throws SQLException {

        // Moving one row onto the last row counted by getBlockSize(false) first calls
        // getBlockSize(true). Error code 721152 from that call is ignored, and any other code is
        // rethrown. Example: version 9 with block size 10 triggers it.
        if (rowSize == 1 && getRowVersion(cursor) + 1 == getBlockSize(false)) {
            try {
                getBlockSize(true);
            } catch (SQLException e) {
                if (e.getErrorCode() != 721152) {
                    throw e;
                }
            }
        }

        // Taken before the offset is rewound to the block start, so it is relative to the current
        // row.
        int nextOffset = ((OffsetRange) cursor).offset + rowSize;
        ((OffsetRange) cursor).offset = ((OffsetRange) cursor).offset - cursor.currentRow;

        if (nextOffset < ((OffsetRange) cursor).offset + cursor.rowCount
                && ((OffsetRange) cursor).offset <= nextOffset) { // Cursor moved in given limit.
            cursor.currentRow = nextOffset - ((OffsetRange) cursor).offset;
            ((OffsetRange) cursor).offset = nextOffset;
            return true;
        }

        return seekRecord(nextOffset, cursor, cursor.fetchSize);
    }

    /**
     * Reads rowSize rows starting at absolute row index into the cursor and returns whether any
     * row was read. An index below 1 clears the cursor. An index that tryLock refuses and that
     * lies past getBlockSize(true) puts the cursor after the end. Both cases return false.
     */
    protected boolean seekRecord(int index, RecordCursor cursor, int rowSize) throws SQLException {

        if (index < 1) {
            clearRow(cursor);
            return false;
        }
        // getBlockSize(true) is only asked when tryLock fails, because && short-circuits.
        if (!tryLock(index) && index > getBlockSize(true)) {
            markRowInvalid(cursor);
            return false;
        }

        // The cache is used only when flags is exactly 4096. A multi-row read that misses the
        // cache falls through to the plain read at the end.
        if (config.flags == 4096) {
            refreshIfChanged();
            RecordCursor cached = (RecordCursor) rowCache.get(index);
            if (cached != null) {

                // A hit fills the caller's cursor from the cached one and returns true without
                // reading the table.
                cursor.copyFrom(cached);
                return true;
            } else if (rowSize == 1) {

                // The read result is kept before the caching step, so it is returned whether or
                // not the row gets cached.
                boolean b = getTable().readRecords(owner, index, rowSize, cursor, config.timeout) > 0;
                // Only a read that produced exactly one row is cached, and it is stored in a
                // separate cursor made by createCursor.
                if (cursor.rowCount == 1) {
                    RecordCursor n = getTable().createCursor(this, 1);
                    n.copyFrom(cursor);
                    if (rowCache.size() > getBatchSize()) {
                        rowCache.clear();
                    }
                    // The entry is keyed by the new cursor's getRowSize(0), which is the value
                    // evictRow must receive to drop it.
                    rowCache.set(n.getRowSize(0), n);
                }
                return b;
            }
        }
        return getTable().readRecords(owner, index, rowSize, cursor, config.timeout) > 0;
    }

    /**
     * Inserts each row of rs into the table through insertRecord, reading columns by position, so
     * the i-th column of rs feeds columnIds[i]. It returns the count of rows inserted, with
     * beginWrite called once before the loop.
     */
    protected int loadResultSet(int[] columnIds, ResultSet rs) throws SQLException {

        IndexHost table = getTable();
        table.beginWrite(this);
        int index = 0;
        // The same array is refilled for each row and passed to insertRecord each time.
        Object[] data = new Object[columnIds.length];
        boolean allowAllZeroDate = false;

        Calendar cal = config.calendar;

        while (rs.next()) {
            for (int i = 0; i < columnIds.length; ++i) {
                Object o = rs.getObject(i + 1);
                // With a calendar set, date values are normalized by JDBC subtype. Date and Time
                // are tested first because both extend java.util.Date; any other Date, such as a
                // Timestamp, goes to normalizeTimestamp. Without a calendar, values pass
                // unchanged.
                if (o instanceof java.util.Date && cal != null) {
                    if (o instanceof java.sql.Date) {
                        o = DateTimeConverter.normalizeDate((java.sql.Date) o, cal, allowAllZeroDate);
                    } else if (o instanceof java.sql.Time) {
                        o = DateTimeConverter.normalizeTime((java.sql.Time) o, cal, allowAllZeroDate);
                    } else {
                        o = DateTimeConverter.normalizeTimestamp((java.util.Date) o, cal, allowAllZeroDate);
                    }
                }
                data[i] = o;
            }

            table.insertRecord(this, columnIds, data, null, config, currentCatalog);
            ++index;
        }

        return index;
    }

    protected int updateRows(int[] columnSchemaList, Object[] parameters, Object[] usingList) throws SQLException {

        // Inserts one record of the given columns and parameters, with usingList passed on, and
        // returns the table's int result.
        return getTable().insertRecord(this, columnSchemaList, parameters, usingList, config, currentCatalog);
    }

    protected boolean updateRow(RecordCursor cursor,
                                int timeout, Object granted,
                                Object[] parameters, Object[] usingList,
                                int[] fixList, boolean shouldCheckCASList) throws SQLException {
        // Drops any rowCache entry under timeout before the table changes the row.
        evictRow(timeout);
        return getTable().updateRecord(this, timeout, cursor, granted,
                parameters, usingList, fixList, shouldCheckCASList, config, currentCatalog);
    }

    protected boolean lockRow(int timeout, boolean lock) throws SQLException {
        // Drops any rowCache entry under timeout, then passes the lock choice to deleteOrRecall.
        evictRow(timeout);
        return getTable().deleteOrRecall(this, timeout, lock, config, currentCatalog);
    }

    /**
     * Values are decoded lazily: nullFlags marks, per row and column, that values already holds
     * the decoded cell, so each cell is read once. A NullPointerException during the read becomes
     * an SQLException with code 393216 naming the table.
     */
    protected Object getCellValue(RecordCursor cursor, ColumnDef2 column, int index, String language) throws SQLException {
        if (getRowVersion(cursor) == 0) {
            return null;
        }
        try {
            // An odd index on a VARCHAR or CHAR column with config.mode 2 is decoded on every call
            // and never stored. Example: index 3 passes (3 & 1 is 1), index 2 does not.
            if (((index & 1) != 0)
                    && (column.getSqlType() == Types.VARCHAR
                    || column.getSqlType() == Types.CHAR)
                    && config.mode == 2) {

                // The row's bytes start at currentRow * rowLength. With rowLength 64 and
                // currentRow 2, reading starts at byte 128 and spans rowSizes[2] bytes.
                return getTable().readValue(cursor.data, cursor.currentRow * cursor.rowLength,
                        cursor.rowSizes[cursor.currentRow], column, index, language);
            }

            if (!cursor.nullFlags[cursor.currentRow][column.columnIndex]) {
                cursor.values[cursor.currentRow][column.columnIndex] = getTable().readValue(cursor.data, cursor.currentRow * cursor.rowLength,
                        cursor.rowSizes[cursor.currentRow], column, index, language);
                cursor.nullFlags[cursor.currentRow][column.columnIndex] = true;
            }

            return cursor.values[cursor.currentRow][column.columnIndex];
        } catch (NullPointerException e) {
            throw ErrorFactory.create("You are trying to access a closed table " + getTableName(), 393216);
        }
    }

    protected void onEvent(Handle context) {
        try {
            // An SQLException from the table is swallowed, so this method never reports a failure.
            getTable().onEvent(context);
        } catch (SQLException e) {

        }
    }

    protected void evictRow(int matchTimeout) {
        rowCache.remove(matchTimeout);
    }

    protected void doClose() {
        // Only the cache is emptied here; the table is not called.
        rowCache.clear();
    }

}
