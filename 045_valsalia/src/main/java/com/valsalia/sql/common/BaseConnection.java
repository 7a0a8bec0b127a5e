package com.valsalia.sql.common;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlException;
import com.valsalia.concurrent.ConnectionConfig;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

/**
 * The base of the drivers' connections: the connection's settings, its open statements, its
 * closed state and its event listener.
 */
public abstract class BaseConnection implements Connection {
    /** Receives the connection's events (201 closed, 202 before and 203 after a statement runs). */
    public interface Listener {
        void handle(int event, BaseConnection connection);
    }

    protected ConnectionConfig sessionInfo;
    /**
     * The statements this connection opened and hasn't closed: the statements themselves in server
     * mode, else WeakReferences to them.
     */
    protected ObjectList statements = new ObjectList();
    protected volatile boolean closed;
    protected Listener eventListener;
    private BaseConnection parentConnection;
    /** What the driver shares among its connections (HxttDriver.sharedContext()). */
    protected final Object sharedContext;

    protected BaseConnection(ConnectionConfig sessionInfo, Object sharedContext) {
        this.sessionInfo = sessionInfo;
        this.sharedContext = sharedContext;
    }

    protected void registerStatement(Statement s) {
        synchronized (statements) {
            statements.add(sessionInfo.serverMode ? (Object) s : new WeakReference(s));
        }
    }

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw SqlException.create("Connection is closed.", 0x8003);
        }
    }

    /** Throws when the connection can't be used. */
    public void validateState() throws SQLException {
        checkOpen();
    }

    protected void fireEvent(int event, BaseConnection connection) {
        if (eventListener != null) {
            eventListener.handle(event, connection);
        }
    }

    /** The connection this one works inside of, or null. */
    public BaseConnection getParentConnection() {
        return parentConnection;
    }

    /** The name messages give the connection: its URL. */
    public String getConnectionName() {
        return sessionInfo == null ? null : sessionInfo.url;
    }

    /** The JDBC savepoint for a savepoint of the connection's transaction. */
    protected Savepoint createSavepoint(final int id, final String name) {
        return new Savepoint() {
            public int getSavepointId() {
                return id;
            }

            public String getSavepointName() {
                return name;
            }
        };
    }
}
