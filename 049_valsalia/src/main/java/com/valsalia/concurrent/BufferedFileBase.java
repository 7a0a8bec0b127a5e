package com.valsalia.concurrent;

import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A file layered over another data file (a cache, an encrypted file, a table's rows): the
 * subclass reads and writes through dataFile; the length, the access mode, the region locks and
 * closing are the data file's. lock()/unlock() keep one writer in the subclass's own buffers.
 */
public abstract class BufferedFileBase extends AbstractDataFile {
    protected AbstractDataFile dataFile;
    private final ReentrantLock writeLock = new ReentrantLock();

    protected BufferedFileBase(AbstractDataFile dataFile) {
        this.dataFile = dataFile;
    }

    protected void lock() {
        writeLock.lock();
    }

    protected void unlock() {
        writeLock.unlock();
    }

    protected long length() throws SQLException {
        return dataFile.length();
    }

    protected void setLength(long newLength) throws SQLException {
        dataFile.setLength(newLength);
    }

    public void setMode(int mode) throws SQLException {
        dataFile.setMode(mode);
    }

    public boolean checkAccess(int newMode) throws SQLException {
        return dataFile.checkAccess(newMode);
    }

    protected void close() throws SQLException {
        dataFile.close();
    }

    /** Closes the file after a failure; the failure is returned, a close failure chained to it. */
    protected SQLException closeAndChain(SQLException failure) {
        try {
            close();
        } catch (SQLException e) {
            failure.setNextException(e);
        }
        return failure;
    }

    public LockHandle lockRange(Object owner, long pos, long len, boolean shared, int timeout)
            throws SQLException {
        return dataFile.lockRange(owner, pos, len, shared, timeout);
    }

    protected void unlockRange(long pos, long len) throws SQLException {
        dataFile.unlockRange(pos, len);
    }

    public boolean isRangeFree(long pos, long len, boolean shared) throws SQLException {
        return dataFile.isRangeFree(pos, len, shared);
    }
}
