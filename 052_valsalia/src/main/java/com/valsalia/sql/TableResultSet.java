/*
 * Table handle that delegates its storage operations to the BaseTable returned by requireSession,
 * passing its flags and table name. Navigation works on a BindBuffer window of row bookmarks in
 * charBuffers with a current position and count, trying the window before fetching a new block.
 * Cell values are evaluated lazily and cached per row and column with loaded flags. The two insert
 * paths flush the table cache first.
 */
package com.valsalia.sql;

import com.valsalia.storage.DriverConfig;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class TableResultSet extends TableHandle {
    protected TableResultSet(TransactionManager connection, String name,
                             QualifiedName table, int lockMode, DriverConfig conn) {
        super(connection, name, table,lockMode, conn);
    }

    protected BaseTable getCursor() throws SQLException {
        return (BaseTable) this.requireSession();
    }

    protected boolean hasBookmark(byte[] key) throws SQLException {
        return getCursor().isLocked(key);
    }

    /**
     * Returns false when the key is already valid or when locking it throws; true only after
     * lockRecord succeeds.
     */
    protected boolean insertRow(Object userObj, byte[] key) throws SQLException {
        if(getCursor().isValid(key)) {
            return false;
        }
        try {
            getCursor().lockRecord(userObj, key, false, this.flags);
            return true;
        } catch(SQLException e) {
            /* ignore */
            return false;
        }
    }

    protected boolean updateRowByBookmark(Object userObj,
                                          byte[] key) throws SQLException {
        return getCursor().matchesKey(userObj,key);
    }

    public void loadRows(Vector v) throws SQLException {
        // A closed handle leaves v untouched, so executeQuery then builds from an empty vector.
        if(isClosed()) {
            return;
        }
        this.getCursor().loadRows(v);
    }

    public ResultSet executeQuery() throws SQLException {
        Vector v = new Vector();
        loadRows(v);
        return this.getCursor().buildResultSet(v, this.tableName);
    }

    /**
     * Gets the bookmark n rows away, checks the slot at position + n first, then scans the whole
     * window, and otherwise fetches a block of blockSize rows at it. Example: position 2, n 3,
     * count 10 checks slot 5 first.
     */
    protected boolean moveRelative(BindBuffer cursor, int n) throws SQLException {
        byte[] newKey = advanceBookmark(cursor.charBuffers[cursor.position], n);
        int newRow = cursor.position + n;
        if(newRow < cursor.count && newRow >= 0) {
            if(ArrayUtils.compareBytes(cursor.charBuffers[newRow], newKey) == 0) {
                cursor.position = newRow;
                return true;
            }
        }
        for(int i = 0; i < cursor.count; ++i) {
            if(ArrayUtils.compareBytes(cursor.charBuffers[i], newKey) == 0) {
                cursor.position = i;
                return true;
            }
        }
        return seekRow(newKey, cursor, cursor.blockSize);
    }

    protected boolean seekRow(byte[] key, BindBuffer cursor,
                              int n) throws SQLException {
        return getCursor().fetchInto(this.owner, key, cursor,n,this.flags);
    }

    public byte[] advanceBookmark(byte[] key, int n) throws SQLException {
        return getCursor().readPage(key,n);
    }

    /**
     * Flushes the cache once, then feeds each user row through buildFilter; map entry i takes
     * result column i + 1 and the same array r is reused for every row. Returns the number of rows
     * read.
     */
    protected int loadFromResultSet(int[] columnMap,
                                    ResultSet userResults) throws SQLException {
        BaseTable cursor = getCursor();
        cursor.flushCache(this);
        int nRecords = 0;
        Object[] r = new Object[columnMap.length];
        while (userResults.next()) {
            for(int i = 0; i < columnMap.length; ++i) {
                r[i] = userResults.getObject(i + 1);
            }
            cursor.buildFilter(this,columnMap, r, this.flags, this.tableName,null);
            ++nRecords;
        }
        return nRecords;
    }

    /**
     * Flushes the cache before inserting and returns the bookmark from buildFilter.
     */
    protected byte[] insertAndGetBookmark(int[] expected, Object[] values, Object[] params) throws SQLException {
        BaseTable cursor = getCursor();
        cursor.flushCache(this);
        return cursor.buildFilter(this,expected,values, this.flags, this.tableName,params);
    }

    protected byte[] updateRowAt(BindBuffer cursor, byte[] key, int[] expected, Object[] values, Object[] params, int[] posArray, boolean update, int row) throws SQLException {
        BaseTable cursor2 = getCursor();
        return cursor2.buildQuery(this,key,cursor,expected,values,params,posArray,update,row,this.flags, this.tableName);
    }

    protected boolean deleteRow(byte[] key, boolean isModify) throws
        SQLException {
        return getCursor().writeRecord(this, key,isModify, this.flags, this.tableName);
    }

    /**
     * A deleted row yields null; otherwise a cell is evaluated on first access and reused while
     * its loaded flag stays set. A NullPointerException here becomes an SQLException with code
     * 393216.
     */
    protected Object getCachedValue(BindBuffer buf, ColumnInfo2 c, int column, String encoding) throws SQLException {
        if(this.getCursor().isDeleted(buf.charBuffers[buf.position])) {
            return null;
        }
        try {
            if(!buf.loaded[buf.position][c.columnIndex]) {
                buf.values[buf.position][c.columnIndex] =
                    getCursor().evaluateCell(buf.valueRows[buf.position], c,column, encoding);
                buf.loaded[buf.position][c.columnIndex] = true;
            }
            return buf.values[buf.position][c.columnIndex];
        } catch(NullPointerException e) {
            throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
        }
    }

    /**
     * Puts the first bookmark in slot 0 with count 0, so the window is empty and the next move
     * fetches from storage; resetToLast does the same with the last bookmark.
     */
    protected void resetToFirst(BindBuffer cursor) throws SQLException {
        cursor.charBuffers[0] = this.getFirstBookmark();
        cursor.position = 0;
        cursor.count = 0;
    }

    protected void resetToLast(BindBuffer cursor) throws SQLException {
        cursor.charBuffers[0] = this.getLastBookmark();
        cursor.position = 0;
        cursor.count = 0;
    }

    protected byte[] getFirstBookmark() throws SQLException {
        return getCursor().newKey();
    }

    protected byte[] getLastBookmark() throws SQLException {
        return getCursor().createKey();
    }

    protected int getRowIndex(byte[] key) throws SQLException {
        return getCursor().rowIdOf(key);
    }

    /**
     * Storage errors are swallowed here and below: the position becomes 0 and the bookmark null.
     */
    protected int getRowPosition(byte[] key) {
        try {
            return getCursor().hashOf(key);
        } catch(SQLException e) {
            /* ignore */
            return 0;
        }
    }

    protected byte[] getBookmarkByIndex(int row) {
        try {
            return getCursor().keyFor(row);
        } catch(SQLException e) {
            /* ignore */
            return null;
        }
    }
    /**
     * Release failures are ignored.
     */
    protected void execute(BaseBuffer command) {
        try {
            this.getCursor().releaseBuffer(command);
        } catch(SQLException e) {
            /* ignore */
        }
    }
}
