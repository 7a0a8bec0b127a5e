package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A shared, read-only archive kept in a KeyedObjectCache under its name while it is open: each
 * user gets it from the cache and releases it again; commit closes it.
 */
public abstract class ArchiveBase implements LobSession {
    protected int accessMode = ShareLock.MODE_6;
    private final String name;
    private final String label;
    protected final int bufferSize;
    protected final int timeout;
    private int users;
    private boolean closed;

    protected ArchiveBase(String name, String label, int bufferSize, int timeout) {
        this.name = name;
        this.label = label;
        this.bufferSize = bufferSize;
        this.timeout = timeout;
    }

    protected abstract String getTypeName();

    protected abstract KeyedObjectCache getCache();

    public abstract void close() throws SQLException;

    /** The archive's name as users see it. */
    public String getName() {
        return label;
    }

    protected void checkOpen() throws SQLException {
        if (closed)
            throw SQLState.SQLException("The " + getTypeName() + " " + label + " has been closed.", 393216);
    }

    /** A user gives the archive back; the cache keeps it open for the next one. */
    protected synchronized void releaseAccess(int idleTimeout, int releaseTimeout) throws SQLException {
        if (users > 0)
            users--;
    }

    public synchronized void setRange(int limit, int offset) {
        users++;
    }

    public boolean isDirty() {
        return closed;
    }

    public void commit() throws SQLException {
        closed = true;
        close();
    }

    public void rollback() throws SQLException {
        commit();
    }

    public void releaseSession() {
        getCache().releaseKey(name);
    }

    public boolean isSessionClosed() {
        return closed;
    }

    public Object getSessionOwner() {
        return getCache();
    }

    /** The cache key of the archive. */
    public StringBuffer appendTo(StringBuffer sb) {
        return sb.append(name);
    }
}
