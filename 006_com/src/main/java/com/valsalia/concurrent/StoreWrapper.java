package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A store over another store: it reads and writes through underlying and shares its lock, mode
 * and region locks. Subclasses keep their own position and buffers, drop them in release and
 * setLength, and pass those on here.
 */
abstract class StoreWrapper extends AbstractStore {
    protected AbstractStore underlying;

    protected StoreWrapper(AbstractStore underlying) {
        this.underlying = underlying;
    }

    /**
     * Closes the underlying store.
     */
    protected void release() throws SQLException {
        underlying.close();
    }

    /**
     * Cuts the underlying store at the length; runs under acquireLock.
     */
    protected void setLength(long length) throws SQLException {
        underlying.truncate(length);
    }

    protected final void closeFile() throws SQLException {
        release();
    }

    protected final void truncate(long length) throws SQLException {
        setLength(length);
    }

    protected long fileLength() throws SQLException {
        return underlying.fileLength();
    }

    protected void acquireLock() throws SQLException {
        underlying.acquireLock();
    }

    protected void releaseLock() {
        underlying.releaseLock();
    }

    public int getAccessMode() {
        return underlying.getAccessMode();
    }

    public void notifyModeChange(int mode) {
        underlying.notifyModeChange(mode);
    }

    public void setAccessMode(int mode) throws SQLException {
        underlying.setAccessMode(mode);
    }

    public RegionHandle lockRegion(Object marker, long start, long length, boolean shared, int timeout)
            throws SQLException {
        return underlying.lockRegion(marker, start, length, shared, timeout);
    }

    public boolean isRegionLocked(long start, long length, boolean shared) throws SQLException {
        return underlying.isRegionLocked(start, length, shared);
    }

    protected void releaseRegion(long start, long length) throws SQLException {
        underlying.releaseRegion(start, length);
    }
}
