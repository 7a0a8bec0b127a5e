/*
 * Moves a cursor over the rows of a MappedTextTable and reads the current row's cells from the
 * table's slot index. Column values are TextIndexEntry objects, created on first access and cached
 * per column, while fetchValue reads the current row's cell through the table on each call. Every
 * move goes through moveToRow, which asks the table whether the row exists and otherwise parks the
 * cursor before the first or after the last row. While open, the cursor borrows the table's
 * connection and cache and writes them back when it closes.
 */
package com.valsalia.sql.text;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.data.RowBookmark;
import com.valsalia.sql.IndexedQueryPlanner;
import com.valsalia.sql.ResultCursor;
import com.valsalia.sql.ResultValue;
import com.valsalia.sql.common.ColumnDef;

import java.sql.SQLException;

/**
 * Cursor over a MappedTextTable whose position is a 1-based row number. 0 is before the first row, and
 * row count + 1 is after the last.
 */
class TextResultSet extends IndexedQueryPlanner {
    private MappedTextTable table;
    /**
     * The current row, which is also the whole saved state.
     */
    private int rowIndex;
    /**
     * One value object per visible column, kept across rows because the cell is read at fetch
     * time.
     */
    private ResultValue[] fieldCache;
    private int resultIndex;
    /**
     * Holds the encoding from openOptions, passed to getColumnValue and used to re-encode column
     * names.
     */
    private String alias;

    protected TextResultSet(final ColumnDef columnDef, final MappedTextTable table, final int resultIndex, final OpenOptions openOptions) throws SQLException {
        super(columnDef.getAlias(), openOptions);
        this.rowIndex = 0;
        this.fieldCache = null;
        this.setOptions(openOptions);
        this.table = table;
        this.resultIndex = resultIndex;
        this.alias = openOptions.encoding;
        this.fieldCache = new TextIndexEntry[this.getColumnCount()];
        // Borrowed from the table until closeCursor writes them back.
        this.queryExecutor = table.connection;
        this.indexTable = table.cache;
    }

    protected ResultValue getColumn(final int n) {
        try {
            if (this.fieldCache[n] == null) {
                this.fieldCache[n] = this.table.getColumnValue(this, n, this.alias);
            }
            return this.fieldCache[n];
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        }
        catch (SQLException ex2) {
            return null;
        }
    }

    protected ResultValue getColumnByName(final String s) throws SQLException {
        int n = this.table.findColumn(s);
        if (n < 0) {
            // _rowid_ is matched only after no real column of that name was found.
            if (s.equalsIgnoreCase("_rowid_")) {
                return this.rowIdColumn();
            }
            // The name is turned into bytes, first without and then with the cursor's encoding,
            // and decoded in the table's encoding, so a name read under a different encoding can
            // still match.
            if (this.alias != null) {
                n = this.table.findColumn(TypeConverter.toStringValue(TypeConverter.toBytes(s, null), this.table.encoding));
            }
            if (n < 0 && !TypeConverter.valuesEqual(this.table.encoding, this.alias)) {
                n = this.table.findColumn(TypeConverter.toStringValue(TypeConverter.toBytes(s, this.alias), this.table.encoding));
            }
        }
        if (n >= 0) {
            return this.getColumn(n);
        }
        // Names with a leading or trailing space are retried trimmed, so " id " is looked up as
        // "id".
        if (s != null && s.length() > 0 && (s.charAt(0) == ' ' || s.charAt(s.length() - 1) == ' ')) {
            return this.getColumnByName(s.trim());
        }
        return null;
    }

    protected int getColumnCount() throws SQLException {
        return this.table.tableInfo.columnCount;
    }

    public int getRowCount() {
        return this.table.getRowCount();
    }

    public int getRowCount(final boolean b) throws SQLException {
        return this.getRowCount();
    }

    protected boolean isValidRow(final int n) throws SQLException {
        return this.table.hasRow(n);
    }

    public void seekEnd() throws SQLException {
        this.rowIndex = this.getRowCount() + 1;
    }

    public void beforeFirstRow() throws SQLException {
        this.rowIndex = 0;
    }

    public byte[] saveState() throws SQLException {
        // The row number is encoded as bytes; restoreState moves back to it and returns false if
        // the row is no longer valid.
        return ByteCodec.intToBytes(this.getCount());
    }

    public int getCount() throws SQLException {
        return this.rowIndex;
    }

    public boolean restoreState(final byte[] array) throws SQLException {
        return this.moveToRow(ByteCodec.bytesToInt(array));
    }

    public boolean moveTo(final RowBookmark bookmark) throws SQLException {
        return this.moveToRow(bookmark.getRowNumber());
    }

    public boolean applyFilter(final ResultCursor cursor) throws SQLException {
        return this.moveToRow(cursor.getCurrentInt());
    }

    public boolean moveRelative(final int n) throws SQLException {
        return this.moveToRow(this.rowIndex + n);
    }

    /**
     * The table's hasRow may block until the loader has indexed the requested row, and afterLast waits for the
     * whole file.
     */
    protected boolean moveToRow(final int rowIndex) throws SQLException {
        if (rowIndex < 1) {
            this.beforeFirstRow();
            return false;
        }
        if (!this.table.hasRow(rowIndex)) {
            this.seekEnd();
            return false;
        }
        this.rowIndex = rowIndex;
        return true;
    }

    public Object fetchValue(final ResultValue resultValue, final int n, final String s) throws SQLException {
        return this.table.readColumnValue(this.rowIndex, ((TextIndexEntry) resultValue).context, s);
    }

    protected void closeCursor(final int resourceIndex) throws SQLException {
        MappedTextTable table3 = null;
        // The table reference is taken and cleared under the lock, so only one call writes back
        // the borrowed objects and releases the table reference.
        synchronized (this) {
            if (this.table != null) {
                this.table.connection = this.queryExecutor;
                this.table.cache = this.indexTable;
                table3 = this.table;
                this.table = null;
            }
        }
        if (table3 != null) {
            table3.releaseReference(this.resultIndex, resourceIndex);
        }
    }
}
