/*
 * Base result set that forwards row counting, updates, cursors and locking to the BaseStatement
 * held in source, and caches column descriptors by position in cachedColumns. The constructor
 * registers with that statement through incrementOpenCount. Close passes the row descriptor to
 * processEvent, calls closeInternal, and then drops both source and the cache, so close has to be
 * the last call. Name lookups resolve to a position and then go through the same positional cache.
 */
package com.valsalia.sql;

import com.valsalia.global.ValueConverter;

import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractResultSetImpl extends RowEncoder {
    protected transient Row[] cachedColumns = null;
    protected BaseStatement source;

    /**
     * The first request for a position fills its slot from source.getColumnInfo, and later
     * requests read the slot. A position outside the array or a failing lookup gives null.
     * cachedColumns starts as null, so it must hold an array before this runs.
     */
    protected Row getColumn(int position)
    {
        try {
            if (cachedColumns[position] == null) {
                cachedColumns[position] = source.getColumnInfo(this, position);
            }
            return cachedColumns[position];
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
        catch (SQLException e) {
            return null;
        }
    }

    /**
     * The plain name is tried first. Only on a miss are the case-insensitive pseudo-columns
     * _rowid_ and _LockFlag_ checked. After them come up to two converted forms of the name: one
     * built with null when the statement has a cursor name, and one built with the cursor name
     * when it differs from the table name. Any hit goes through getColumn, and a final miss
     * returns null.
     */
    protected Row getColumnByName(String name) throws SQLException {
        int pos = source.findColumnIndex(this, name);
        if (pos < 0) {
            if (name.equalsIgnoreCase("_rowid_")) {
                return createBuffer();
            } else if (name.equalsIgnoreCase("_LockFlag_")) {
                getRowDescriptor().modified = true;
                return new LockFlagDescriptor(this);
            }
            String tableName = source.getTableHandle().getTableName();
            if (source.cursorName != null) {
                pos = source.findColumnIndex(this, ValueConverter.asString(ValueConverter.toBytes(name, null), tableName));
            }
            if (pos < 0) {
                if (!ValueConverter.valueEquals((Object) tableName, (Object) source.cursorName)) {
                    pos = source.findColumnIndex(this, ValueConverter.asString(ValueConverter.toBytes(name, source.cursorName), tableName));
                }
            }
        }
        return pos >= 0 ? getColumn(pos) : null;
    }

    protected AbstractResultSetImpl(BaseStatement source, String index) {
        super(source.getTable());
        this.source = source;
        setColumn(index);
        setCatalog(source.getCatalog());
        setSchema(source.getSchema());
        source.incrementOpenCount();
    }

    protected abstract int fetchRow(int[] targetRows, ResultSet rs) throws SQLException;

    // Delegates to the statement
    protected int executeUpdate(int mask, String sql, Object[] params) throws SQLException {
        return source.executeWithParams(mask, sql, params);
    }

    protected boolean isSupported(String format) throws SQLException {
        return source.executeSql(format);
    }

    protected RowListCursor getCursor(ExpressionNode2 where, int mode) throws SQLException {
        return source.openCursor(getRowDescriptor(), where, mode, false).openStream(where.priority);
    }

    protected RowListCursor getValuesAt(Object[] ds, int[] parameterTypes, int mode) throws SQLException {
        return source.openCursorWithParams(getRowDescriptor(), ds, parameterTypes, mode);
    }

    /**
     * An SQLException from fetchRows(false) is turned into 0.
     */
    public int getPosition()
    {
        try {
            return fetchRows(false);
        } catch (SQLException e) {
            return 0;
        }
    }

    public int fetchRows(boolean resetToEnd) throws SQLException
    {
        return source.countRows(resetToEnd);
    }

    protected int getFieldCount() throws SQLException
    {
        return source.getFetchedCount();
    }

    protected void setMaxRows(int maxRows) throws SQLException
    {
        source.setMode(maxRows);
    }

    protected void setOwnerTag(Object cells)
    {
        if (source != null) {
            source.releaseObject(cells);
        }
    }

    /**
     * processEvent and closeInternal run at most once, because source is cleared in the finally
     * block even when either of them throws. A second call only resets the cache.
     */
    protected void close(int mode) throws SQLException {
        synchronized (this) {
            if (source != null) {
                try {
                    source.processEvent(getRowDescriptor());
                    source.closeInternal(mode);
                } finally {
                    source = null;
                }
            }
            cachedColumns = null;
        }
    }

    protected abstract boolean updateBinary(Object depth, byte[] newObject) throws SQLException;

    protected abstract boolean updateBinaryAt(Object depth, byte[] starts) throws SQLException;

    /**
     * After close only identity counts. Before close, two result sets are equal when their
     * statements are equal, and any other object is compared with the statement itself.
     */
    public boolean equals(Object obj) {
        if (source == null) {
            return obj == this;
        }
        if (obj instanceof AbstractResultSetImpl) {
            return source.equals(((AbstractResultSetImpl) obj).source);
        } else {
            return source.equals(obj);
        }
    }

    protected int getRowCount() throws SQLException
    {
        return source.runLockedCount();
    }

    /**
     * This takes the statement's lock and refreshCache releases it, so the two calls must be
     * paired.
     */
    protected void clearCache() throws SQLException {
        source.acquireLock();
    }

    protected void refreshCache() throws SQLException {
        source.releaseLock();
    }

    protected abstract GridBuffer getRowDescriptor();
}
