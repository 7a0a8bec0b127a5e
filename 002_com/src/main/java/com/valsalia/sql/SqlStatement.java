package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.sql.common.ColumnDef;

import java.sql.SQLException;

/**
 * A table or row source that a statement reads, named as a table (catalog, name, alias), with
 * the file mode and options it was opened with, and its current row. saveState gives the position of the
 * current row as bytes that sort in row order.
 */
public abstract class SqlStatement extends ColumnDef implements FilterSource {
    private int mode;
    private OpenOptions options;
    /** Rows can be reached by their number, so a scan to the end may seek there at once. */
    protected boolean directAccess;

    protected SqlStatement(String name) {
        super(name);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public OpenOptions getOptions() {
        return options;
    }

    public void setOptions(OpenOptions options) {
        this.options = options;
    }

    /** The current row's position, as bytes that sort in row order. */
    protected abstract byte[] saveState() throws SQLException;

    /** The number of rows, which is the number of the last row. */
    public abstract int getRowCount() throws SQLException;

    /** Moves past the last row. */
    protected abstract void seekEnd() throws SQLException;


    protected abstract ResultValue getColumnByName(String name) throws SQLException;

    /** The column at index, in the order the rows hold them. */
    protected abstract ResultValue getColumn(int index);

    protected abstract int getColumnCount() throws SQLException;

    /** Whether the current row is empty (deleted or missing); rows of a result set or a join never are. */
    public boolean hasMore() throws SQLException {
        return false;
    }
}
