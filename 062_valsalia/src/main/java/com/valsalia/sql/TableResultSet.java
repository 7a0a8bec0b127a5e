package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.ObjectList;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.Clock;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.HashTable;
import com.valsalia.sql.common.ObjectName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * A table whose records are read, cached and modified through an executor.
 */
public class TableResultSet extends TableBase {
    /**
     * Single-record buffers keyed by offset, used only when concurrencyMode is 4096. The whole map
     * is cleared once it holds more entries than the fetch size.
     */
    private HashTable cache = new HashTable();

    protected TableResultSet(TableHandle con, String cat, ObjectName name,
        int fsz, ConnectionInfo config
        ) {
        super(con, cat, name, fsz, config);
    }

    /**
     * Returns the executor which interacts with the internal cursor.
     * @return the executor
     */
    protected AbstractTable2 getExecutor()
        throws SQLException {
        return getCursor();
    }

    /**
     * Checks if a record is visible.
     */
    protected boolean isCached(
        int row) throws SQLException {
        // Negative rows are never visible, and the executor is not asked about them.
        if (row < 0) {
            return false;
        }
        return getExecutor().isRowVisible(row);
    }

    /**
     * Finds a record.
     */
    protected ObjectList findRow(
        Object id, byte[] oplock) throws SQLException {
        // The lock bytes become a record number. A lookup runs only if tryUpdate accepts it. An
        // SQLException from find is swallowed, so null means either rejected or not found.
        int bk = ByteCodec.toInt(oplock);
        if (tryUpdate(bk)) {
            try {
                return getExecutor().createRowLock(id, bk, false, config.readOptions);
            }
            catch (SQLException sx) {}
        }
        return null;

    }

    /**
     * @param oplock byte[]
     * @return boolean
     * @throws SQLException
     */
    protected boolean matchRow(Object id, byte[] oplock) throws SQLException {
        return getExecutor().matches(id, oplock);
    }

    /**
     * Fills valid records to a Vector.
     */
    public void fillRows(
        Vector load) throws SQLException {
        if (!isClosed()) {
            getExecutor().collectRows(load);
        }
    }

    public ResultSet getResultSet() throws SQLException {
        Vector load = new Vector();
        fillRows(load);
        return getExecutor().queryRows(load, tableName);
    }

    /**
     * Locates to a record per offset.
     * @param buf RowResultBuffer
     * @param to int
     * @return boolean
     * @throws SQLException
     */
    protected boolean moveCursor(
        RowResultBuffer buf, int to) throws SQLException {
        // Stepping forward from the last known record first refreshes the length, so records
        // appended since can be reached. Error 721152 from that refresh is tolerated; any other
        // code is rethrown.
        if (to == 1 && getPosition(buf) + 1 == getLength(false)) {
            try {
                getLength(true);
            }
            catch (SQLException sx) {
                if (sx.getErrorCode() != 721152) {
                    throw sx;
                }
            }
        }

        // off is the absolute 1-based target. position is then rebased to the buffer's first
        // record.
        int off = buf.position + to;
        //move without scrolling
        buf.position = buf.position - buf.cursor;
        // A target inside [start, start + count) only moves the cursor. Example: position 10,
        // cursor 2, count 5 gives start 8. to = 1 gives off 11 and cursor 3; to = 3 gives off 13,
        // which is outside, so a fetch is read.
        if ( ( (off < (buf.position + buf.updateCount))) && (buf.position <= off)) {
            buf.cursor = off - buf.position;
            buf.position = off;
            return true;
        }

        // Otherwise a full fetch is read starting at off.
        return readRows(off, buf, buf.rowCount);
    }

    protected boolean readRows(int offset, RowResultBuffer buf,
                               int fs) throws SQLException {
        //before the first record
        if (offset < 1) {
            // Offsets are 1-based, so anything below 1 leaves the buffer before the first record,
            // empty.
            resetPosition(buf);
            return false;
        }

        //buffers are cached per offset in this mode
        if (config.concurrencyMode == 4096) {
            syncVersion();
            RowResultBuffer dup = (RowResultBuffer) cache.get(offset);

            // A hit is copied into the caller's buffer and returns true without touching the
            // executor.
            if (dup != null) {
                buf.copyFrom(dup);
                return true;
            }
            else if (fs == 1) {
                boolean rs = getExecutor().read(connection, offset, buf, fs, config.readOptions);
                // A copy is kept only when exactly one record came back, so short reads past the
                // end are never cached.
                if (buf.updateCount == 1) {
                    dup = getExecutor().createBuffer(this, 1);
                    dup.copyFrom(buf);
                    if (cache.size() > getFetchSize()) {
                        cache.clear();
                    }
                    cache.put(offset, dup);
                }
                return rs;
            }
        }
        return getExecutor().read(connection, offset, buf, fs, config.readOptions);
    }

    /**
     * Loads a massive data set per cursor.
     */
    public int loadRows(int[] cols,
                           java.sql.ResultSet data) throws SQLException {
        // Result column i + 1 feeds cols[i]. The same row array is refilled for every record.
        // Returns the number inserted, 0 for an empty result.
        AbstractTable2 exe = getExecutor();

        // prepare runs once, before the first insert.
        exe.prepare();

        int rows = 0;
        Object[] row = new Object[cols.length];
        boolean local = false;
        Calendar split = config.calendar;

        while (data.next()) {
            //translates dates to the configured calendar
            for (int i = 0; i < cols.length; i++) {
                Object obj = data.getObject(i + 1); //query result column
                // java.sql.Date and Time extend java.util.Date, so they must be tested before the
                // general branch. Timestamps fall through to convertDateTime. Without a configured
                // calendar, values pass unchanged.
                if (obj instanceof Date && split != null) {
                    if (obj instanceof java.sql.Date) {
                        obj = Clock.convertDate( (java.sql.Date) obj, split, local);
                    }
                    else if (obj instanceof Time) {
                        obj = Clock.convertTime( (Time) obj, split, local);
                    }
                    else {
                        obj = Clock.convertDateTime( (Date) obj, split, local);
                    }
                }
                row[i] = obj;
            }
            exe.insertRecord(this, cols, row, null, config, tableName);
            rows++;
        }
        return rows;
    }

    /**
     * Batch insertions.
     */
    protected int insertRows(int[] cols, Object[] rows, BindParams date) throws
        SQLException {
        AbstractTable2 exe = getExecutor();

        exe.prepare();
        return exe.insertRecord(this, cols, rows, date, config, tableName);
    }

    /**
     * Removes the record from the cache, then updates it.
     * @param buf RowResultBuffer
     * @param ref int
     * @param da Object[]
     * @param back Object[]
     * @param cols int[]
     * @param batch boolean
     * @throws SQLException
     * @return int
     */
    protected int updateRows(RowResultBuffer buf, int ref,
                             Object old, Object[] da, Object[] back, int[] cols,
                             boolean batch) throws SQLException {
        //invalidates the cache
        cacheRow(ref);
        // The cached copy is dropped before the write, so it is gone even if update throws.
        return getExecutor().updateRecord(this, ref, buf,
                                    old, da, back, cols,
                                    batch, config, tableName);
    }

    /**
     * @param ref int
     * @param batch boolean
     * @return boolean
     * @throws SQLException
     */
    protected boolean deleteRow(int ref, boolean batch) throws
        SQLException {
        //invalidates the cache
        cacheRow(ref);
        return getExecutor().deleteRecord(this, ref, batch, config, tableName);
    }

    /**
     * Returns builtin or custom column expression.
     */
    protected Object getCachedValue(RowResultBuffer buf,
                                    ResultColumn ret, int type, String pattern) throws
        SQLException {
        // Position 0 means before the first record, which has no value.
        if (getPosition(buf) == 0) {
            return null;
        }
        try {
            // Each column of each buffered record is computed at most once; the loaded flag marks
            // it.
            if (!buf.nulls[buf.cursor][ret.getIndex()]) {
                buf.values[buf.cursor][ret.getIndex()] = getExecutor().
                    convertValue(buf.rows[buf.cursor], ret, type, pattern);
                buf.nulls[buf.cursor][ret.getIndex()] = true;
            }
            return buf.values[buf.cursor][ret.getIndex()];
        }
        catch (NullPointerException e) {
            // A buffer whose arrays were already released surfaces as error 393216 instead of a
            // NullPointerException.
            throw ErrorFactory.throwSQLException("Maybe you are trying to access a closed table " + getTableName(), 393216);
        }
    }

    protected int getPosition(RowResultBuffer buf) throws SQLException {
        return buf.position;
    }

    protected void resetPosition(RowResultBuffer buf) throws
        SQLException {
        buf.position = 0;
        buf.cursor = 0;
        buf.updateCount = 0;
    }

    protected void moveAfterEnd(RowResultBuffer buf) throws
        SQLException {
        buf.position = getLength(false) + 1;
        buf.cursor = 0;
        buf.updateCount = 0;
    }

    /**
     * Extra action after inserting.
     * @param star ResultGrid
     */
    protected void onInsert(ResultGrid star) {
        try {
            // A failure here is ignored because the insert itself has already completed.
            getExecutor().afterInsert(star);
        }
        catch (SQLException sx) {
            //ignored
        }
    }

    /**
     * Removes a record from the cache.
     */
    protected void cacheRow(int offset) {
        cache.remove(offset);
    }

    /**
     * Clears the cache.
     */
    protected void invalidate() {
        cache.clear();
    }

}
