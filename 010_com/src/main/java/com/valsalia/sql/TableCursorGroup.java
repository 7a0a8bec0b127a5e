package com.valsalia.sql;

import com.dorlafen.msg.Server;
import com.valsalia.storage.VfsEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The cursors of one connection that have the same table file open, as the monitor lists them
 * (see AbstractConnection.collectInto).
 */
public class TableCursorGroup implements HandleInfo {
    /** The table file. */
    protected final VfsEntry table;
    /** The AbstractTableAccess cursors on it. */
    protected final Vector cursors = new Vector();

    public TableCursorGroup(VfsEntry table) {
        this.table = table;
    }

    private AbstractTableAccess first() {
        return cursors.isEmpty() ? null : (AbstractTableAccess) cursors.elementAt(0);
    }

    @Override
    public String getName() {
        return table.getBaseName();
    }

    /** The state of the first cursor's table, or CLOSED when none is left. */
    @Override
    public String getStateName() {
        AbstractTableAccess c = first();
        return c == null ? "CLOSED" : c.getState();
    }

    @Override
    public VfsEntry getKey() {
        return table;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        AbstractTableAccess c = first();
        if (c == null) {
            throw new SQLException("No cursor of " + getName() + " is open.");
        }
        return c.getResultSet();
    }

    @Override
    public void closeAll() throws SQLException {
        for (int i = 0; i < cursors.size(); i++) {
            ((AbstractTableAccess) cursors.elementAt(i)).close();
        }
        cursors.removeAllElements();
    }

    @Override
    public int getId2() {
        AbstractTableAccess c = first();
        return c == null ? 0 : c.getId2();
    }

    @Override
    public Server getServer() {
        AbstractTableAccess c = first();
        return c == null ? null : c.getServer();
    }
}
