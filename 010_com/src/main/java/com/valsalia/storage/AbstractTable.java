package com.valsalia.storage;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

/**
 * The base of the engine's open tables as FileCache keeps them: a named object opened in a mode,
 * used by holders between lock and commit or rollback, and kept idle in the cache once the last
 * holder has left. FLAGS tell its state to subclasses.
 */
public abstract class AbstractTable implements Transactional {
    protected final String tableName;
    protected final String openMode;
    protected final int timeoutMillis;
    protected final int maxSize;
    protected final int minSize;
    /** State bits kept by subclasses through updateFlags. */
    protected int flags;
    private int holders;
    private boolean dirty;
    private boolean closed;

    protected AbstractTable(String name, String mode, int timeoutMillis, int maxSize, int minSize) throws SQLException {
        this.tableName = name;
        this.openMode = mode;
        this.timeoutMillis = timeoutMillis;
        this.maxSize = maxSize;
        this.minSize = minSize;
    }

    /** The name of the table, for messages: the name it was opened under. */
    public String getTableName() {
        return tableName;
    }

    /** The shared cache the table is kept open in. */
    protected abstract FileCache getTableCache();

    /** What kind of object this is, for messages. */
    protected String getTypeLabel() {
        return "object";
    }

    /** Fails when the table has been closed. */
    protected void checkOpen() throws SQLException {
        if (closed) {
            throw ErrorFactory.create("The " + getTypeLabel() + " " + getTableName() + " has been closed.", 0x60000);
        }
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /** Whether no holder uses the table. */
    public synchronized boolean isIdle() {
        return holders == 0;
    }

    /** Takes the table for a holder. */
    @Override
    public synchronized void lock(int mode) throws SQLException {
        checkOpen();
        holders++;
    }

    @Override
    public void setRange(int isolation, int timeout) throws SQLException {
    }

    /**
     * Whether the table is held so that the cache can't hand it to another. Tables are shared: the
     * cache hands one to every holder that locks it, each with its own record locks.
     */
    @Override
    public synchronized boolean isOpen() {
        return false;
    }

    /** Keeps the changes of the holder that leaves. */
    @Override
    public synchronized void commit() throws SQLException {
        dirty = false;
        if (holders > 0) {
            holders--;
        }
    }

    /**
     * The holder that took the table in MODE leaves it, the counterpart of lock (and of
     * initialize): its changes are kept and the table stays in its cache. WAIT is not used
     * (callers pass -1 or 0).
     */
    public void release(int mode, int wait) throws SQLException {
        commit();
    }

    /** The holder that leaves drops its changes. */
    @Override
    public synchronized void rollback() {
        dirty = false;
        if (holders > 0) {
            holders--;
        }
    }

    @Override
    public synchronized boolean isDirty() {
        return dirty;
    }

    protected synchronized void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** What the cache keeps once nobody holds the table: the table itself. */
    @Override
    public Object getHandle() {
        return this;
    }

    /** Keeps the state bits ACTFLAGS. */
    protected void updateFlags(int actFlags) throws SQLException {
        this.flags = actFlags;
    }

    /** Drops what the table caches. */
    public void clearAll() throws SQLException {
    }

    @Override
    public synchronized void close() throws SQLException {
        closed = true;
    }
}
