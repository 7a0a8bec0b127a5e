package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A row set that reads its rows through a table statement (missing from the first commit, written
 * from its subclasses CursorResultSet and TextTable, from the connection, which registers the
 * statement with its transaction, and from the planner, which locks and unlocks a record or the table
 * and opens index conditions through it): statement is that table statement, command the row set's name.
 */
public abstract class TableScanStep extends BaseRowSet {
    protected AbstractTableStatement statement;

    protected TableScanStep(AbstractTableStatement statement, String command) {
        super(command);
        this.statement = statement;
    }

    /** The buffer of the current row: a record buffer or a key position state. */
    protected abstract UpdateCallback getCurrentRow();

    /** Locks the record of that key (the whole table for an empty key) for owner; false where it can't be had. */
    protected abstract boolean matchesKey(Object owner, byte[] key) throws SQLException;

    /** Lets owner's lock on the record of that key (or on the table) go. */
    protected abstract boolean equalsKey(Object owner, byte[] key) throws SQLException;

    /**
     * Opens several index conditions of the table together (the planner's conditions at those indexes): the
     * statement's prepareCursor, as the first opens the positions and each later one narrows them.
     */
    protected BaseValue openConditions(Object[] conditions, int[] indexes, int n) throws SQLException {
        return statement.prepareCursor(getCurrentRow(), conditions, indexes, n);
    }

    /** Empties the table through the statement (countRows, the table's lookupIndex, as TRUNCATE does). */
    protected int repair() throws SQLException {
        return statement.countRows();
    }

    /** Lets the table statement go; the table is released when its last user lets go. */
    protected void closeResources(int n) throws SQLException {
        statement.releaseBackend(n);
    }
}
