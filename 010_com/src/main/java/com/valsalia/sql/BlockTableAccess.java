/*
 * Reads and writes table rows addressed by long record positions through the table's block cache
 * handler. Cursors are LongColumn objects that hold a window of record keys. advance moves inside
 * that window or asks the handler to locate and fetch a row outside it. fetchRow can serve
 * single-row reads from a small position-keyed cache, and updates and seeks evict that position
 * first so later cached reads do not return the old row. getValue reads column values lazily and
 * remembers each cell in the cursor once it has been read.
 */
package com.valsalia.sql;

import com.dorlafen.global.DateUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.global.PositionCache;
import com.valsalia.sql.StatementInfo;
import com.valsalia.storage.RangeLock;
import com.valsalia.storage.StorageConfig;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

public class BlockTableAccess extends AbstractTableAccess {
    /**
     * The cache is filled only by fetchRow when fetchMode is 1, and it is trimmed there against
     * getBatchSize(). updateRow and seek remove single positions from it, while invalidateCache
     * drops only the eldest entry rather than clearing it.
     */
    private PositionCache cache2 = new PositionCache(); // single-row cursors keyed by record position

    protected BlockTableAccess(Transaction transaction, String tableName, StatementInfo info, int mode,
            StorageConfig options) {
        super(transaction, tableName, info, mode, options);
    }

    protected AbstractBlockCache getHandler() throws SQLException {
        return (AbstractBlockCache) getTableHandle();
    }

    /**
     * A negative record number or a failed seek gives null. An SQLException from acquireLock also
     * becomes null, so callers get no lock either way and cannot tell the two cases apart.
     */
    @Override
    protected RangeLock findEntry(Object key, Object value) throws SQLException {
        long recordNo = ValueUtil.toLongValue(value);
        if (recordNo >= 0 && seekRow(recordNo)) {
            try {
                return getHandler().acquireLock(key, value, false, options.lockTimeout);
            } catch (SQLException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected boolean matches(Object key, Object value) throws SQLException {
        return getHandler().tryReleaseLock(key, value);
    }

    /**
     * Example: with currentRow 2, delta 3 and state 10, target is 5, so only currentRow moves and
     * nothing is fetched. A target of 12 or -1 lies outside the held rows and leads to a handler
     * lookup.
     */
    protected boolean advance(LongColumn column, long delta) throws SQLException {
        long target = column.currentRow + delta;
        if (target < 0 || target >= column.state) { // outside the rows held by the cursor
            // then try to fetch 1 record at [current + delta]
            long position;
            // A negative target, or an empty cursor (state 0, as left by rewind or moveToEnd),
            // counts from keys[0] with target unchanged as the offset.
            if (target < column.state || column.state == 0) {
                position = column.keys[0]; // start from the first row
            } else { // target >= cursor capacity && cursor is not empty
                position = column.keys[column.state - 1]; // start from the last row
                // The target is rebased so it is relative to the last held row. For example, state
                // 10 and target 12 start from keys[9] with an offset of 3.
                target -= column.state - 1;
            }
            position = resolvePosition(position, target);
            // The cursor's rowCount is passed as the fetch mode.
            return fetchRow(position, column, column.rowCount);
        } else {
            column.currentRow = (int) target;
            return true;
        }
    }

    /**
     * A position below 1 rewinds the cursor and returns false. If the seek fails and the position
     * exceeds the handler's limit, the cursor moves to the end and the method returns false. Every
     * other case reads through the handler, and the cache is consulted only when options.pageSize
     * is 4096.
     */
    protected boolean fetchRow(long position, LongColumn column, int fetchMode) throws SQLException {
        if (position < 1) {
            rewind(column); // to the start of the table
            return false;
        } else if (!seekRow(position) && getHandler().exceedsLimit(position, options)) {
            moveToEnd(column);// to the end of the table
            return false;
        } else {
            if (options.pageSize == 4096) {
                checkVersion();
                // On a hit, the cached single row is copied into the caller's cursor and the
                // handler is not read.
                LongColumn cached = (LongColumn) cache2.get(position);
                if (cached != null) {
                    column.copyFrom(cached);
                    return true;
                } else if (fetchMode == 1) {
                    switch (options.driverType) {
                    case 16:
                        break;
                    default:
                        boolean loaded = getHandler().fetchRow(this, ObjectUtil.longToValue(position), column, fetchMode, options);
                        if (loaded) {
                            // The stored entry is a size-1 cursor from getCursor rather than the
                            // caller's column, and it is keyed by its own first key.
                            LongColumn copy = (LongColumn) getTableHandle().getCursor(this, 1);
                            copy.copyFrom(column); // copy from current column to a new column of size 1
                            // The eldest entry is evicted before the put. With a batch size of
                            // 100, a cache of 101 entries drops to 100 and then grows back to 101.
                            if (cache2.size() > getBatchSize()) {
                                cache2.removeEldest();
                            }
                            cache2.put(copy.keys[0], copy); // add current loaded record to cache2
                        }
                        return loaded;
                    }
                }
            }
            return getHandler().fetchRow(this, ObjectUtil.longToValue(position), column, fetchMode, options);
        }
    }

    protected long resolvePosition(long position, long target) throws SQLException {
        return getHandler().locateBlock(this, position, target);
    }

    /**
     * Copies each result-set row into the table and returns the number of rows written, which is 0
     * for an empty result set. The values array is reused for every row, and date-like values are
     * converted with options.calendar when one is set.
     */
    protected int fillFromResultSet(Column[] columns, ResultSet resultSet) throws SQLException {
        AbstractBlockCache handler = getHandler();
        handler.begin();
        int count = 0;
        Object values2[] = new Object[columns.length];
        boolean flag = false;
        Calendar calendar = options.calendar;
        long position = -1;
        while (resultSet.next()) {
            for (int i = 0; i < columns.length; i++) {
                Object object = resultSet.getObject(i + 1);
                // java.sql.Date and Time extend java.util.Date, so they must be tested before the
                // general Date branch; any other Date subtype goes to convertDate.
                if (object instanceof Date && calendar != null) {
                    if (object instanceof java.sql.Date) {
                        object = DateUtil.convertSqlDate((java.sql.Date) object, calendar, flag);
                    } else if (object instanceof Time) {
                        object = DateUtil.convertTime((Time) object, calendar, flag);
                    } else {
                        object = DateUtil.convertDate((Date) object, calendar, flag);
                    }
                }
                values2[i] = object;
            }
            // The first call gets position -1, as insertRow does, and each later call gets the
            // position returned by the previous write.
            position = handler.writeRows(this, position, columns, values2, null, options, tableName);
            count++;
        }
        return count;
    }

    /**
     * Passing -1 as the position and a result holder makes the handler write one new row.
     */
    protected long insertRow(Column[] columns, Object[] values, ResultHolder holder) throws SQLException {
        AbstractBlockCache handler = getHandler();
        handler.begin();
        return handler.writeRows(this, -1, columns, values, holder, options, tableName);
    }

    protected long updateRow(long position, Object key, Object values[], Object newValues[], int[] columnIndexes,
            boolean flag) throws SQLException {
        // The cached copy is evicted before the update so a later cached fetch cannot return the
        // row as it was before the update.
        evict(position);
        return getHandler().updateRows(this, position, key, values, newValues, columnIndexes, flag, options, tableName);
    }

    /**
     * table.state is reset in the finally block, so it is cleared even when seek throws.
     */
    @Override
    protected boolean advanceTo(ResultTable table, boolean forward) throws SQLException {
        try {
            long offset = table.currentLong();
            return seek(offset, forward);
        } finally {
            table.state = 0;
        }
    }

    @Override
    protected boolean applyFilter(Object key, boolean forward) throws SQLException {
        return seek(ValueUtil.toLongValue(key), forward);
    }

    /**
     * Eviction comes first, so the row locked here is re-read from the handler on the next cached
     * fetch.
     */
    protected boolean seek(long position, boolean forward) throws SQLException {
        evict(position);
        return getHandler().lockRow(this, position, forward, options, tableName);
    }

    /**
     * Returns the record key under the cursor; currentRow must index a filled slot of keys.
     */
    protected static long currentPosition(LongColumn column) throws SQLException {
        return column.keys[column.currentRow];
    }

    /**
     * A row at the handler's first block yields null. Otherwise some driver types read the value
     * directly; for driver types 16, 18 and 20 a slot beyond the cache width is read without
     * caching, then control falls through to the default check. Everything left goes through a
     * per-cell memo indexed by element.getLength().
     */
    protected Object getValue(LongColumn column, HandledElement element, int fetchMode, String charset) throws SQLException {
        long position = currentPosition(column);
        AbstractBlockCache handler = getHandler();
        if (handler.isFirstBlock(position)) {
            return null;
        }
        try {
            switch (options.driverType) {
            case 2:
                // SQL types 12 and 1 are VARCHAR and CHAR in java.sql.Types. With bit 1 of
                // fetchMode set, such values are decoded from the row's raw bytes.
                if ((fetchMode & 1) != 0 && (element.getSqlType() == 12 || element.getSqlType() == 1)) {
                    return handler.readColumn(column.bytesAt(column.currentRow), element, fetchMode, charset);
                }
                break;
            case 4:
            case 6:
            case 10:
                break;
            case 16:
            case 18:
            case 20:
                if (element.getLength() >= column.cellDirty[0].length) { // read uncached column separately
                    return handler.readColumnFromRow(column, element, fetchMode, charset);
                }
                // falls through
            default:
                // Mode 7 has bit 1 set but is excluded, so string columns read with mode 7 are
                // cached like other columns.
                if (fetchMode != 7 && (fetchMode & 1) != 0
                        && (element.getSqlType() == 12 || element.getSqlType() == 1)) { // for long string column
                    return handler.readColumnFromRow(column, element, fetchMode, charset);
                }
                break;
            }
            // A cell is read from the row once and marked dirty; later calls on the same row
            // return the stored value.
            if (!column.cellDirty[column.currentRow][element.getLength()]) {
                column.cellValues[column.currentRow][element.getLength()] = handler.readColumnFromRow(column, element, fetchMode, charset);
                column.cellDirty[column.currentRow][element.getLength()] = true;
            }
            return column.cellValues[column.currentRow][element.getLength()];
        } catch (NullPointerException npe) {
            throw ErrorFactory.create("You are trying to access a closed table " + getTableName(), 393216);
        }
    }

    /**
     * Setting state to 0 marks the cursor empty, so the next advance counts from the boundary key
     * put in keys[0].
     */
    protected void rewind(LongColumn column) throws SQLException {
        column.keys[0] = firstPosition();
        column.currentRow = 0;
        column.state = 0;
    }

    /**
     * Uses the handler's next index, which serves as the append point for new records.
     */
    protected void moveToEnd(LongColumn column) throws SQLException {
        column.keys[0] = lastPosition();
        column.currentRow = 0;
        column.state = 0;
    }

    /**
     * Locate first record pointer of the table
     */
    protected long firstPosition() throws SQLException {
        return getHandler().getBaseOffset();
    }

    /**
     * Locate end of table to be able to append more rec
     */
    protected long lastPosition() throws SQLException {
        return getHandler().nextIndex(options.lockTimeout);
    }

    @Override
    protected void bindRow(ResultTable table) {
        // A failure to release the buffer is ignored, so binding a row never throws.
        try {
            getHandler().releaseBuffer(table);
        } catch (SQLException sqle) {
            // ignore
        }
    }

    protected void evict(long position) {
        cache2.remove(position);
    }

    @Override
    protected void invalidateCache() {
        // Only one entry, the eldest, is removed; the other cached rows stay.
        cache2.removeEldest();
    }
}
