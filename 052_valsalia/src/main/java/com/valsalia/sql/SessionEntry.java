package com.valsalia.sql;

import java.util.Vector;

/**
 * One open table and the handles that use it, written from its caller (SqlConnection.collectAll,
 * which groups a connection's open table handles by the table each is open on).
 */
public class SessionEntry {
    public final AbstractTableStatement session;

    public final Vector cursors = new Vector();

    public SessionEntry(AbstractTableStatement session) {
        this.session = session;
    }
}
