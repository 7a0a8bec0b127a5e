/*
 * Implements ResultHandle by delegating each getter to an AbstractTable, while it tracks open
 * cursors in a Vector.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ResourcePath;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

class ResultHandleImpl implements ResultHandle {
    protected AbstractTable source;
    protected Vector cursors;

    protected ResultHandleImpl(AbstractTable abstracttable) {
        cursors = new Vector();
        source = abstracttable;
    }

    public String getName() {
        return source.getBaseName();
    }

    public ResourcePath getLockHandle() {
        return source.getFile();
    }

    public String getQueryText() {
        return source.getStatusText();
    }

    public boolean isActive() {
        return source.isValid();
    }

    /**
     * Cancels cursors from last to first while it holds the Vector's lock. Each cursor is removed
     * before it is cancelled, so one that throws is already out of the list. The source table
     * itself is not closed here.
     */
    public void close()
            throws SQLException {
        synchronized(cursors) {
            for (int i = cursors.size() - 1; i >= 0; i--) {
                AbstractTableQuery abstracttablecursor = (AbstractTableQuery)cursors.elementAt(i);
                cursors.removeElementAt(i);
                abstracttablecursor.cancel();
            }

        }
    }

    public ResultSet getResultSet()
            throws SQLException {
        return source.getResultSet();
    }
}
