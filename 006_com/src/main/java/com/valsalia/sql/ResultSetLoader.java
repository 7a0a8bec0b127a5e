/*
 * Serves a statement over the session's RowNumberTable. It locks and unlocks rows by id, moves
 * page cursors, loads records, and inserts, updates and flags rows. PageCursor.rowOffset holds the
 * absolute row number, and RecordBuffer.position indexes into the loaded page of pc.state rows. In
 * cache mode 4096, single-row pages are cached by key, and the write paths evict a row before
 * changing it.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectMap;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

/**
 * Statement over the session's RowNumberTable. When config.kind is 4096 it keeps copies of
 * single-row pages in cache, and any row it updates or flags is dropped from that cache first.
 */
public class ResultSetLoader extends AbstractStatement {
	protected ResultSetLoader(Transaction transaction, String name, com.valsalia.sql.ConnectionProperties props, int mode, com.valsalia.concurrent.ConnectionConfig config) {
        super(transaction, name, props, mode, config);
        this.cache = new IntObjectMap();
    }

    /**
     * The session must be a RowNumberTable, or the cast throws ClassCastException.
     */
    protected RowNumberTable getTable() throws SQLException {
        return (RowNumberTable)getSession();
    }

    /**
     * Negative row indexes are answered without touching the table.
     */
    protected boolean hasRow(int rowIndex) throws SQLException {
        if(rowIndex < 0)
            return false;
        else
            return getTable().isLocked(rowIndex);
    }

    protected com.valsalia.concurrent.RegionHandle openRegion(Object owner, byte rowData[]) throws SQLException {
        // The row id is decoded from the leading bytes of rowData.
        int rowId = ByteUtils.toInt(rowData);
        if(doRelease(rowId))
            try
            {
                return getTable().acquireLock(owner, rowId, false, config.lockTimeout);
            }
            catch(SQLException sex) { }
        return null;
    }

    protected boolean applyWrite(Object owner, byte rowData[]) throws SQLException {
        return getTable().releaseLockByKey(owner, rowData);
    }

    protected boolean advance(RecordBuffer pc, int direction) throws SQLException {
        // When moving forward onto the row fetchNext(false) reports, it first calls
        // fetchNext(true). Only error 721152 is ignored there.
        if(direction == 1 && getPosition(pc) + 1 == fetchNext(false))
            try
            {
                fetchNext(true);
            }
            catch(SQLException sex)
            {
                if(sex.getErrorCode() != 721152)
                    throw sex;
            }
        int position = ((PageCursor)pc).rowOffset + direction;
        ((PageCursor)pc).rowOffset -= pc.position;
        // The target row is still inside the loaded page: only move within it.
        if(position < ((PageCursor)pc).rowOffset + pc.state && ((PageCursor)pc).rowOffset <= position)
        {
            pc.position = position - ((PageCursor)pc).rowOffset;
            ((PageCursor)pc).rowOffset = position;
            return true;
        } else
        {
            // Outside the page, it reloads the same number of rows that the current page holds.
            return advanceTo(position, pc, pc.state);
        }
    }

    protected boolean advanceTo(int position, RecordBuffer pc, int fetchCount) throws SQLException {
        // Row numbers start at 1, so anything lower resets the cursor to before the first row.
        if(position < 1)
        {
            reset(pc);
            return false;
        }
        if(config.cacheMode == 4096)
        {
            refreshIfStale();
            RecordBuffer pcFrom = (RecordBuffer)cache.get(position);
            if(pcFrom != null)
            {
                pc.copyFrom(pcFrom);
                return true;
            }
            // Only single-row fetches are cached. Larger fetches go straight to loadRecord below.
            if(fetchCount == 1)
            {
                boolean result = getTable().loadRecord(handle, position, pc, fetchCount, config.lockTimeout);
                if(pc.state == 1)
                {
                    RecordBuffer pcTo = getTable().getPage(this, 1);
                    pcTo.copyFrom(pc);
                    // When the entry count exceeds getDefaultTimeout(), the whole cache is emptied
                    // instead of evicting single entries.
                    if(cache.getCount() > getDefaultTimeout())
                        cache.clear();
                    cache.put(pcTo.getColumnSize(0), pcTo);
                }
                return result;
            }
        }
        return getTable().loadRecord(handle, position, pc, fetchCount, config.lockTimeout);
    }

    protected int loadFromResultSet(Column columns[], ResultSet rs) throws SQLException {
        RowNumberTable table = getTable();
        table.checkOpen();
        int count = 0;
        Object oo[] = new Object[columns.length];
        boolean useTimezone = false;
        Calendar calendar = config.calendar;
        // count rises once per result-set row, so the method returns the number of rows inserted.
        for(; rs.next(); count++)
        {
            for(int i = 0; i < columns.length; i++)
            {
                Object value = rs.getObject(i + 1);
                // The subclass checks run in order: java.sql.Date, then Time, then any other Date
                // such as Timestamp. A null calendar leaves values unconverted.
                if((value instanceof Date) && calendar != null)
                {
                    if(value instanceof java.sql.Date)
                        value = DateUtil.convertDate((java.sql.Date)value, calendar, useTimezone);
                    else
                    if(value instanceof Time)
                        value = DateUtil.convertTime((Time)value, calendar, useTimezone);
                    else
                        value = DateUtil.convertDateTime((Date)value, calendar, useTimezone);
                }
                // The same oo array is refilled for every row before insertRecord is called.
                oo[i] = value;
            }

            table.insertRecord(this, columns, oo, null, config, name);
        }

        return count;
    }

    protected int insertRow(Column columns[], Object n[], ColumnFilter cf) throws SQLException {
        RowNumberTable db = getTable();
        db.checkOpen();
        return db.insertRecord(this, columns, n, cf, config, name);
    }

    protected int updateRow(int rowIndex, Object oldValues, Object newValues[], Object cas[], int changes[], boolean deleted) throws SQLException {
        // Evicts the cached copy first, so a later single-row read reloads the changed row.
        prepareCache(rowIndex);
        return getTable().updateRecord(this, rowIndex, oldValues, newValues, cas, changes, deleted, config, name);
    }

    protected boolean setRowFlag(int rowIndex, boolean deleted) throws SQLException {
        prepareCache(rowIndex);
        return getTable().lockRecord(this, rowIndex, deleted, config, name);
    }

    protected Object getValue(RecordBuffer pc, ObjectColumn column, int startIndex, String ff) throws SQLException {
        Object element = null;
        // Position 0 means before the first row, so the value is null.
        if(getPosition(pc) == 0)
            return element;
        try
        {
            // The cleared flags mark values already read. The column slot is column.columnCount(),
            // and a repeated read returns the stored value without calling readField.
            if(pc.cleared[pc.position][column.columnCount()])
                return pc.values[pc.position][column.columnCount()];
            element = getTable().readField(pc.rows[pc.position], column, startIndex, ff);
            pc.values[pc.position][column.columnCount()] = element;
            pc.cleared[pc.position][column.columnCount()] = true;
        }
        catch(NullPointerException npe)
        {
            // A NullPointerException here becomes an SQLException with code 393216 that names this
            // statement.
            throw ErrorFactory.create((new StringBuffer("Maybe you are trying to access a closed table ")).append(describe()).toString(), 393216);
        }
        return element;
    }

    protected int getPosition(RecordBuffer pc) throws SQLException {
        return ((PageCursor)pc).rowOffset;
    }

    protected void reset(RecordBuffer pc) throws SQLException {
        ((PageCursor)pc).rowOffset = 0;
        pc.state = pc.position = 0;
    }

    protected void moveToEnd(RecordBuffer pc) throws SQLException {
        ((PageCursor)pc).rowOffset = fetchNext(false) + 1;
        pc.state = pc.position = 0;
    }

    protected void bindGrid(AbstractGrid incompatible) {
        try
        {
            getTable().cachePage(incompatible);
        }
        catch(SQLException sex) { }
    }

    protected void prepareCache(int rowIndex) {
        cache.remove(rowIndex);
    }

    protected void reloadState() {
        // Drops every cached page, unlike prepareCache, which drops one row.
        cache.clear();
    }

    private IntObjectMap cache;
}
