package com.valsalia.sql.common;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ErrorFactory;
import com.valsalia.msg.GetServerInterface;
import com.valsalia.msg.RemoteStatement;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The base of the driver's connections: the connection's settings, the listener its transaction
 * events go to, its open tables and its closed flag, as BaseConnection uses them.
 */
public abstract class AbstractJdbcConnection implements com.valsalia.msg.Session {
    private static int lastId;

    protected ConnectionInfo globalConfig;
    /** Told of the connection's transaction events (opened, commit, rollback, table changes); may be null. */
    protected RemoteStatement transactionListener;
    protected boolean closed;
    /** The tables the connection's session holds open. */
    protected final Vector openTables = new Vector();
    private final int id;

    protected AbstractJdbcConnection(ConnectionInfo config, Properties properties, RemoteStatement listener) {
        this.globalConfig = config;
        this.transactionListener = listener;
        synchronized (AbstractJdbcConnection.class) {
            this.id = ++lastId;
        }
    }

    /** The SQL text the connection runs, set before its transaction listener hears of a run (202). */
    protected String currentSql;

    protected void setCurrentSql(String sql) {
        this.currentSql = sql;
    }

    /**
     * The lock a caller holds the connection's work under, which makes BaseConnection open a table
     * with a lock timeout of 1; none here, as the driver family's connection base holds none.
     */
    protected Object getOverride() {
        return null;
    }

    /** The message server's service the connection was opened for; none for an embedded one. */
    protected com.valsalia.msg.ServiceImpl server;

    public com.valsalia.msg.ServiceImpl getServer() {
        return server;
    }

    /**
     * Joins the connection to the service it was opened for, as the message server's session; the
     * service hears its events (its closing, 201) when no other listener does.
     */
    public void setServer(com.valsalia.msg.ServiceImpl server) {
        this.server = server;
        if (transactionListener == null)
            transactionListener = server;
    }

    /** A session's type: its service's server type (0 for an embedded connection). */
    public int getSessionType() {
        return server == null ? 0 : server.getServerType();
    }

    /** The alias of the session's service, by which the server finds it; none for an embedded connection. */
    public String getServiceName() {
        return server == null ? null : server.getAlias();
    }

    /** The number of this connection among those opened in this VM, as messages name it. */
    public int getId() {
        return id;
    }

    public void ensureOpen() throws SQLException {
        if (closed)
            throw ErrorFactory.create("Try to use a closed connection.", 32768);
    }

    /** Fails once the connection is closed. */
    public void verifyState() throws SQLException {
        ensureOpen();
    }

    /** Hands a transaction event to the listener, when there is one. */
    public void doTransaction(int type, GetServerInterface source) throws SQLException {
        if (transactionListener != null)
            transactionListener.doTransaction(type, source);
    }
}
