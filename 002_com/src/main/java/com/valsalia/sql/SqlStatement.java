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

    /** Closes the table's cursor and hands the table back, flag as its release stage. */
    protected abstract void closeCursor(int flag) throws SQLException;

    /** The current row's position, as bytes that sort in row order. */
    protected abstract byte[] saveState() throws SQLException;

    /**
     * Looks up the table's index of the given name (an expression's SQL text) for a condition of
     * operator mode on values, as ColumnChecker asks each table of a FROM clause: the index's
     * kind, 2 for a row number lookup, 0 when no index serves it. A table source without indexes
     * answers 0.
     */
    protected int setParamValue(int mode, String name, Object[] values) throws SQLException {
        return 0;
    }

    /** Moves back to the row a saveState gave; whether it is there. */
    protected abstract boolean restoreState(byte[] state) throws SQLException;

    /**
     * The row at locator (saveState's bytes) read again from the table, refresh as the callers
     * ask it: the table moved there and each of values (a column or an expression) evaluated for
     * it at index; null when the row is gone.
     */
    protected Object[] loadRow(boolean refresh, Object[] values, byte[] locator, int index, String encoding)
            throws SQLException {
        if (!restoreState(locator))
            return null;
        Object[] row = new Object[values.length];
        for (int i = 0; i < values.length; i++)
            row[i] = com.valsalia.aggregate.ExprUtil.evaluate(values[i], index, encoding);
        return row;
    }

    /** The number of rows, which is the number of the last row. */
    public abstract int getRowCount() throws SQLException;

    /** The number of rows, reading to the end first when eof is set. */
    public abstract int getRowCount(boolean eof) throws SQLException;

    /** Moves to the row a cursor over the source's rows stands on; whether it is there (JoinedTable moves its sources so). */
    public abstract boolean applyFilter(ResultCursor cursor) throws SQLException;

    /** Moves past the last row. */
    protected abstract void seekEnd() throws SQLException;


    protected abstract ResultValue getColumnByName(String name) throws SQLException;

    /** The column at index, in the order the rows hold them. */
    protected abstract ResultValue getColumn(int index);

    protected abstract int getColumnCount() throws SQLException;

    /** The type of the _rowid_ pseudo-column: a row number, unless a keyed cursor (-2, its key bytes) says otherwise. */
    protected int getFetchSize() {
        return java.sql.Types.INTEGER;
    }

    /** The pseudo-column _rowid_: the current row's saved state, of the type getFetchSize gives. */
    protected ResultValue rowIdColumn() {
        return new RowIdColumn(this, getFetchSize(), getFetchSize() == java.sql.Types.INTEGER ? 11 : ResultValue.DEFAULT_SIZE);
    }

    /** Whether the current row is empty (deleted or missing); rows of a result set or a join never are. */
    public boolean hasMore() throws SQLException {
        return false;
    }
}
