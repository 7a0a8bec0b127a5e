/*
 * Scrollable result over an AbstractTable that moves a RecordBuffer cursor by offsets, reads
 * records from the table and keeps a per-row cache. moveRow first tries to reposition within the
 * rows already held in the cursor, then falls back to moveTo. moveTo handles targets before the
 * start and after the end, checks the cache, and otherwise reads from the table. In mode 1,
 * single-row reads are copied into rowCache, which is emptied when it grows past getCacheLimit;
 * updates and deletes evict their entry first. loadRows copies an external ResultSet into the
 * table, converting date and time values with the configured calendar.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ThreadPool;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.DateConverter;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.RecordSetContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * <p>A scrollable result capable of skipping to a given index range.
 */
public class ScrollableResult extends ConnectionHandle {

    /** Row cache keyed by row number. */
    private IntHashtable rowCache;

	protected ScrollableResult(TransactionContext ts, String stmtText,
			RecordSetContext rowCode, int maxIdleTimes, ThreadPool threadPool) {
		super(ts,stmtText, rowCode, maxIdleTimes, threadPool);
        // The row cache starts empty for each result.
        rowCache = new IntHashtable();
    }

    /**
     * Gets result table.
     * 
     * @return current table
     * @throws SQLException if failed
     */
    protected AbstractTable getTable() throws SQLException {
        // The source is cast to AbstractTable; every table operation in this class goes through
        // here.
        return (AbstractTable) getSource();
    }

    protected boolean hasRow(int index) throws SQLException {
        // Negative indexes are rejected without asking the table.
        if (index < 0) {
            return false;
        }
        return getTable().isRecordCached(index);
    }

    /**
     * Tries to lock the row encoded in value; returns false if it is out of range or cannot be locked.
     */
    @Override
    protected boolean setKeyValue(Object lock, byte[] value) throws SQLException {
        // The value bytes are decoded as an int row number.
        int row = ByteCodec.toInt(value);
        // Accepted rows run from 0 to the currently known row count inclusive, checked without
        // fetching more rows.
        if (row < 0 || row > fetchRowCount(false)) {
            return false;
        }
        // try lock.
        try {
            // A lock failure is reported as false rather than thrown; the lock object returned by
            // the table is not kept.
            getTable().acquireRecordLock(lock, row, false, settings.lockTimeout);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    @Override
    protected boolean matchValue(Object lock, byte[] value) throws SQLException {
        // The table releases the row only if this lock owns it, and its answer is returned as is.
        return getTable().unlockIfOwned(lock, ByteCodec.toInt(value));
    }


    /**
     * Fills the vector from the table unless this result is closed.
     * 
     * @throws SQLException if failed.
     */
    @Override
    public void fillVector(Vector ve) throws SQLException {
        // A closed result leaves the vector untouched.
        if (isClosed()) {
            return;
        }
        getTable().fillStructure(ve);
    }


    @Override
    public ResultSet getResultSet() throws SQLException {
        // The structure is filled into a fresh Vector and then converted; when closed, toResultSet
        // receives an empty vector.
        Vector v = new Vector();
        fillVector(v);
        return getTable().toResultSet(v, this.sessionInfo);
    }

    protected int getRowCount(RecordBuffer cursor) throws SQLException {
        // The cursor must be an OffsetCursor; its offset holds the current 1-based row number, 0
        // before the first row and count + 1 after the last.
        return ((OffsetCursor) cursor).offset;
    }

    /**
     * Before-first state: offset, position and count are all zero.
     */
    protected void resetRow(RecordBuffer cursor) {
        ((OffsetCursor) cursor).offset = 0;
        cursor.position = 0;
        cursor.count = 0; // no more row.
    }

    protected void moveAfterEnd(RecordBuffer cursor) throws SQLException {
        ((OffsetCursor) cursor).offset = fetchRowCount(false) + 1;
        cursor.position = 0;
        cursor.count = 0; // no more row.
    }

    protected boolean moveRow(RecordBuffer cursor, int offset)
            throws SQLException {
        // boundary check.
        if (offset == 1 && getRowCount(cursor) == fetchRowCount(false)) {
            // at row bottom. try: read more data.
            try {
                fetchRowCount(true);
            } catch (SQLException e) {
                // An SQLException with error code 721152 is swallowed here; any other code
                // propagates.
                if (e.getErrorCode() != 721152) {
                    throw e;
                }
            }
        }
        // offset becomes the absolute target row number.
        offset += ((OffsetCursor) cursor).offset;
        {
            ((OffsetCursor) cursor).offset -= cursor.position;
            // A target inside the buffered window [start, start + count) is reached without a
            // read. Example: offset 7 at position 2 gives start 5; with count 4, a step of 1
            // targets 8, which lands at position 3 with offset 8.
            if (offset < ((OffsetCursor) cursor).offset + cursor.count
                    && ((OffsetCursor) cursor).offset <= offset) {
                cursor.position = offset
                        - ((OffsetCursor) cursor).offset;
                ((OffsetCursor) cursor).offset = offset;
                return true;
            }
        }
        // Otherwise the target row is read through moveTo in the cursor's own mode.
        return  moveTo(offset, cursor, cursor.mode);
    }

    protected boolean moveTo(int offset, RecordBuffer cursor, int mode) throws SQLException {
        // Targets before row 1 reset the cursor to before-first and report false.
        if (offset < 1) {
            resetRow(cursor);
            return false;
        }
        // The fetching count is consulted only when the target exceeds the count already known.
        if (offset > fetchRowCount(false) && offset > fetchRowCount(true)) {
            moveAfterEnd(cursor);
            return false;
        }
        {
            // A cached buffer for this row is copied into the cursor, skipping the table read.
            RecordBuffer row = (RecordBuffer) rowCache
                    .get(offset);
            if (row != null) {
                cursor.copyFrom(row);
                return true;
            }
        }

        // Only mode 1 populates the cache; other modes read straight from the table.
        if (mode == 1) {
            // fill row memory cache.
            boolean b = getTable().readRecords(cursorState, offset, cursor, mode, settings.lockTimeout);
            // Only single-row reads are cached, keyed by the row number of their first entry.
            if (cursor.count == 1) {
                RecordBuffer row = getTable().createRecordBuffer( this,
                        1);
				row.copyFrom(cursor);

                // When the cache exceeds the limit it is emptied completely before the new entry
                // is added.
                if (rowCache.size() > getCacheLimit()) {
                    rowCache.clear();
                }
				rowCache.put(row.getRowNumber(0), row);
            }
            return b;
        }
        return getTable().readRecords(cursorState, offset, cursor, mode, settings.lockTimeout);
    }

    protected int loadRows(int[] columnSave, ResultSet rs) throws SQLException {
        AbstractTable newTable = getTable();
        // beginLoad is called once, before any row is inserted.
        newTable.beginLoad();
        int insertCount = 0;
        Object[] resultRow = new Object[columnSave.length];
        // build calendars.
        boolean floatTimeZone = false;
        Calendar calendar = settings.calendar;
        while (rs.next()) {
            for (int i = 0; i < columnSave.length; i++) {
                // ResultSet columns are 1-based, so column i + 1 fills slot i.
                Object object = rs.getObject(i + 1);
                // Date values are converted only when a calendar is configured; java.sql.Date,
                // Time and any other Date such as Timestamp each use their own converter.
                if (object instanceof Date) {
                    if (calendar != null) {
                        if (object instanceof java.sql.Date) {
                            object = DateConverter.convertDate(
                                    (java.sql.Date) (object), calendar,
                                    floatTimeZone);
                        } else if (object instanceof Time) {
                            object = DateConverter.convertTime((Time) object, calendar,
                                    floatTimeZone);
                        } else {
                            object = DateConverter.convertTimestamp((Date) object, calendar,
                                    floatTimeZone);
                        }
                    }
                }
                // resultRow is reused for every row, so insertRecords receives the same array each
                // time.
                resultRow[i] = object;

            }

            insertCount++;
            newTable.insertRecords(this, columnSave, resultRow,
                    null /* backupRow */, settings, sessionInfo);
        }
        return insertCount;
    }

    protected int insertRows(int[] columnSave, Object[] resultRow, Object[] backupRow)
            throws SQLException {
        return getTable().insertRecords(this, columnSave, resultRow,
                backupRow,
                settings, sessionInfo);
    }

    protected boolean updateRows(RecordBuffer cursor, int action,
            int[] columnSave, Object[] resultRow, Object[] backupRow, int[] types, boolean writeTime)
            throws SQLException {
        // The cached entry keyed by action is removed before the table applies the change.
        removeCached(action);
        return getTable().applyUpdate(this, action, cursor,
                columnSave, resultRow, backupRow, types, writeTime, settings, sessionInfo);

    }

    protected boolean deleteRows(int action, boolean canUpdate) throws SQLException {
        // The cached entry is removed before the delete, as in updateRows.
        removeCached(action);
        return getTable().applyDelete(this, action, canUpdate, settings, sessionInfo);
    }

    protected Object getValue(RecordBuffer row, ColumnDefinition column,
            int misc, String encoding) throws SQLException {
        // A cursor at offset 0, before the first row, yields null for every column.
        if (getRowCount(row) == 0) {
            return null;
        }
        try {
            // When bit 1 of misc is set, the column is VARCHAR or CHAR and charsetMode is 2, the
            // value is decoded on every call and never cached.
            if (((misc & 1) != 0
                    && (column.getType() == Types.VARCHAR || column.getType() == Types.CHAR) && settings.charsetMode == 2)) {
                return getTable().decodeValue(
                        row.data,row.position * row.recordLength,
                        row.recordStates[row.position], column, misc, encoding);
            }
            // decode once and cache the value.
            if (!row.decoded[row.position][column.index]) {
                row.values[row.position][column.index] = getTable().decodeValue(
                        row.data,row.position * row.recordLength,
                        row.recordStates[row.position], column, misc, encoding);
                row.decoded[row.position][column.index] = true;

            }
            return row.values[row.position][column.index];
        } catch (NullPointerException e) {
            // A NullPointerException while reading the buffers is rethrown as an SQLException with
            // code 393216 that names this result.
            throw SQLState.SQLException("You are trying to access a closed table " + getName(),
                                 393216);
        }
    }

    /**
     * Passes a changed lock holder on to the table.
	 */
    @Override
    protected void notifyChange(Locker lock) {
        try {
            // An SQLException from the table is ignored.
            getTable().recycleBuffer(lock);
        } catch (SQLException e) {
            // do nothing.
        }
    }

    protected void removeCached(int index) {
        // rowCache keys are row numbers.
        rowCache.remove(index);
    }

    @Override
    protected void clearCache() {
        rowCache.clear();
    }
}
