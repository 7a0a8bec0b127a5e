package com.valsalia.sql;

import java.sql.SQLException;

/**
 * An updatable row set read through a table handle, written from its callers (the connection,
 * which hands it out for updates, the result set, which writes rows through it, and the lock
 * flag column): the handle, the row buffer the set stands on, and the row changes it makes.
 * Counting rows, the columns and closing go through the handle.
 */
public abstract class BaseRow extends AbstractRowSet {
    protected TableHandle table;

    protected BaseRow(TableHandle table, String name) {
        super(name);
        this.table = table;
    }

    /** The buffer of the rows the set stands on. */
    protected abstract BaseBuffer getRecord();

    /** Whether the current row is locked by this set's table. */
    public abstract boolean isLocked() throws SQLException;

    /** Inserts a row of the given values and returns its bookmark. */
    protected abstract byte[] buildRow(int[] fields, Object[] values, Object[] validations) throws SQLException;

    /** Updates the row of the bookmark and returns its new bookmark, or null when another changed it. */
    protected abstract byte[] updateRowAt(byte[] key, int[] fields, Object[] values, Object[] validations,
            int[] types, boolean checking, int visibility) throws SQLException;

    /** Deletes the row of the bookmark. */
    protected abstract boolean checkKey(byte[] key, boolean live) throws SQLException;

    protected abstract boolean insertNew(Object owner, byte[] key) throws SQLException;

    protected abstract boolean updateWith(Object owner, byte[] key) throws SQLException;

    public int fetchRows(boolean forward) throws SQLException {
        return table.countRows(forward);
    }

    /**
     * Any failure while counting rows is reported as 0 rows.
     */
    public int getRowNumber() {
        try {
            return fetchRows(false);
        } catch (SQLException e) {
            return 0;
        }
    }

    protected int getColumnCount() throws SQLException {
        return table.countAll();
    }

    protected ColumnMeta2 getColumn(int index) {
        try {
            return table.getColumn(this, index);
        } catch (SQLException e) {
            return null;
        }
    }

    protected ColumnMeta2 findColumn(String name) throws SQLException {
        int index = table.findIndex(this, name);
        return index < 0 ? null : table.getColumn(this, index);
    }

    /** Closes once: the handle is released with the given mode. */
    protected void closeCursor(int mode) throws SQLException {
        if (open) {
            open = false;
            table.releaseOpen(mode);
        }
    }

    /**
     * A whole-table job on the engine (the text table's pack) runs under the table's header lock,
     * as the handle's countIndexed runs the truncation: taken here, released by endLoad.
     */
    protected void beginLoad() throws SQLException {
        table.lockHeader();
        table.setMode(1);
    }

    /** The name the handle opened the table under, which the engine's whole-table jobs take. */
    protected String getLoadTarget() {
        return table.getName();
    }

    protected void endLoad() throws SQLException {
        table.unlockHeader();
    }
}
