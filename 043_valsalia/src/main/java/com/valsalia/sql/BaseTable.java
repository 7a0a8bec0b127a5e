package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

/**
 * A connection's cursor on a table: the share that holds the table file's handle, the fields the
 * cursor reads and the rows it has fetched.
 */
public abstract class BaseTable extends CatalogTable implements Table {
    protected final TableShare shared;
    protected FieldDescriptor[] fields;
    protected RowBuffer buffer;
    private boolean closed;

    protected BaseTable(TableShare shared, String tableName) {
        super(tableName);
        this.shared = shared;
    }

    /** The name the table's operations report it under. */
    protected String getOwner() {
        return getTableName();
    }

    /**
     * The index rows of the table: kind 3 in the layout of DatabaseMetaData.getIndexInfo (only
     * unique indexes when unique), kind 4 in that of getPrimaryKeys.
     */
    protected abstract ObjectArrayList readRecords(int kind, boolean unique, String charset) throws SQLException;

    /** The cursor is about to fetch its rows anew. */
    protected void beginFetch() throws SQLException {
        checkOpen();
    }

    /** The rows are fetched: the cursor starts again at the first buffered row. */
    protected void endFetch() {
        buffer.current = 0;
    }

    /**
     * Reads the cursor's current row anew from the table into bytes (only when refresh is asked);
     * false when there is no current row or it is gone.
     */
    protected boolean putBytes(byte[] bytes, boolean refresh) throws SQLException {
        if (!refresh || buffer == null || buffer.rowIds[buffer.current] == null)
            return false;
        RowBuffer rows = new RowBuffer();
        rows.records = new byte[][] { bytes };
        rows.rowIds = new byte[1][];
        rows.recordLength = bytes.length;
        return shared.getHandle().gotoRowid(null, buffer.rowIds[buffer.current], 1, new byte[1][], rows, 1) > 0;
    }

    /** Releases the table file; the cursor holds it no longer. */
    public void close(int code) throws SQLException {
        if (closed)
            return;
        closed = true;
        AbstractTable handle = shared.getHandle();
        if (handle != null) {
            shared.setHandle(null);
            handle.release(1, code);
        }
    }

    protected void checkOpen() throws SQLException {
        if (closed)
            throw com.valsalia.global.SQLState.SQLException("Table " + getTableName() + " has been closed.", 393216);
    }
}
