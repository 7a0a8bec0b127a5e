package com.valsalia.storage;

import java.sql.SQLException;

/**
 * An object that FileCache keeps under its path while nobody holds it: a pooled connection or an
 * open file. Its lock says who may use it; a holder works on it between lock and commit or
 * rollback.
 */
public abstract class LockableObject implements Transactional {
    /** The key the object is cached under. */
    public String path;
    /** Who holds the object. */
    public ShareLock lockState = new ShareLock();
    private boolean dirty;
    /** Whether the object is taken by a holder and can't be handed out. */
    protected boolean busy;

    protected LockableObject(String path) {
        this.path = path;
    }

    /**
     * Takes the object for work in MODE (see ShareLock). FileCache hands an object to one holder
     * at a time, so there is nothing to wait for here.
     */
    @Override
    public void lock(int mode) throws SQLException {
    }

    @Override
    public void setRange(int isolation, int timeout) throws SQLException {
    }

    /** Whether a holder has the object, so that the cache can't hand it out. */
    @Override
    public synchronized boolean isOpen() {
        return busy;
    }

    @Override
    public synchronized void commit() throws SQLException {
        dirty = false;
    }

    /** Drops the changes of the holder that leaves. */
    @Override
    public synchronized void rollback() {
        dirty = false;
    }

    @Override
    public synchronized boolean isDirty() {
        return dirty;
    }

    protected synchronized void markDirty() {
        dirty = true;
    }

    /** What the cache keeps once nobody holds the object: the object itself. */
    @Override
    public Object getHandle() {
        return this;
    }
}
