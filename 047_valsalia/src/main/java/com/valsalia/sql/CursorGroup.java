package com.valsalia.sql;

import java.util.Vector;

/**
 * The cursor handles of a connection that read one row cursor (AbstractConnection.groupByTarget
 * gathers its handles into such groups, one per row cursor).
 */
class CursorGroup {
    protected final Object rowCursor;
    protected final Vector cursors = new Vector();

    protected CursorGroup(Object rowCursor) {
        this.rowCursor = rowCursor;
    }
}
