package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.SessionContext;
import com.valsalia.sql.common.TransactionCallback;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Notes:the admin log. It listens to the router's transactions and writes one line for each
 * transaction of a connection pool whose log is on (a computed item; its expression names the log
 * target). Subclasses open, write to and close the target.</p>
 */
abstract class LogWriter implements TransactionCallback {
    protected final com.valsalia.sql.server.ConnectionRegistry registry;
    /** true: a pool's target stays open until the pool stops or the log shuts down */
    private final boolean keepOpen;
    private final Hashtable writers = new Hashtable();

    protected LogWriter(com.valsalia.sql.server.ConnectionRegistry registry, boolean keepOpen) {
        this.registry = registry;
        this.keepOpen = keepOpen;
    }

    protected abstract Object openWriter(com.valsalia.sql.common.NamedItem param) throws SQLException;

    protected abstract void writeLine(Object writer, String info) throws SQLException;

    protected abstract void closeWriter(Object writer) throws SQLException;

    public void doTransaction(int code, SessionContext context) throws SQLException {
        ConnectionPool pool = context == null ? null : context.getConnection();
        if (pool == null || !pool.isComputed())
            return;
        synchronized (writers) {
            Object writer = writers.get(pool.getName());
            if (writer == null) {
                writer = openWriter(pool);
                if (writer == null)
                    return;
                if (keepOpen)
                    writers.put(pool.getName(), writer);
            }
            try {
                writeLine(writer, AdminLog.formatEvent(code, context));
            } catch (SQLException ex) {
                if (!keepOpen) {
                    try {
                        closeWriter(writer);
                    } catch (SQLException ignored) {
                    }
                }
                throw ex;
            }
            if (!keepOpen) {
                closeWriter(writer);
            } else if (code == 101 || code == -101) {
                writers.remove(pool.getName());
                closeWriter(writer);
            }
        }
    }

    /** closes every open target */
    public void shutdown() {
        synchronized (writers) {
            for (Enumeration e = writers.elements(); e.hasMoreElements(); ) {
                try {
                    closeWriter(e.nextElement());
                } catch (SQLException ex) {
                }
            }
            writers.clear();
        }
    }
}
