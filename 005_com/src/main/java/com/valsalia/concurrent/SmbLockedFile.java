/*
 * Backs a LockedFile with a jcifs SmbRandomAccessFile on an SMB share, turning IOExceptions into
 * SQLExceptions through wrapIOException. Reads, writes, seeks and truncation go straight to the
 * random-access handle. setSize reopens that handle in another mode while holding the inherited
 * semaphore. Region locks are kept within this process in a KeyedLockManager keyed by start
 * offset. sync closes the handle and nulls it along with the SmbFile, semaphore and lock manager;
 * after that, acquire, lockRegion, releaseLock and tryLock report the file as closed.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

/**
 * A locked file on an SMB share, accessed through jcifs.
 *
 */
class SmbLockedFile extends LockedFile {

    private SmbFile smbFile = null;

    private SmbRandomAccessFile randomAccess = null;

    private KeyedLockManager rangeLocks = null;

    /**
     * Returns the JCIFS open mode string.
     *
     * @param mode
     * @return
     */
    protected static String toModeString(int mode) {
        // Modes 0 to 3 open the handle read-write; 4 and any other value open it read-only.
        switch (mode) {
        case 0:
        case 1:
        case 2:
        case 3:
            return "rw"; //$NON-NLS-1$
        case 4:
            return "r"; //$NON-NLS-1$
        }

        return "r"; //$NON-NLS-1$
    }

    /**
     * Maps an access mode to the corresponding accessor mode bits.
     *
     * @param mode
     *            access mode.
     * @return accessor mode bits.
     */
    protected static int convertMode(int mode) {
        // Maps 0 to 1, 1 to 0, 4 to 6, and every other mode, such as 2 or 3, to 7.
        switch (mode) {
        case 0:
            return 1;
        case 1:
            return 0;
        case 4:
            return 6;
        default:
            return 7;
        }
    }

    public SmbLockedFile(SmbFile file,
            SmbRandomAccessFile randomAccess, int mode, int timeout)
            throws SQLException {
        super(file.getName(), mode, timeout);

        this.smbFile = file;
        this.randomAccess = randomAccess;
        rangeLocks = new KeyedLockManager();
    }

    protected void sync() throws SQLException {
        try {
            // The handle is closed and nulled under lock, so the closed checks in lockRegion,
            // releaseLock and tryLock see either an open handle or null.
            synchronized (lock) {
                if (randomAccess != null) {
                    try {
                        randomAccess.close();
                    } finally {
                        randomAccess = null;
                    }
                }
            }
        } catch (IOException e) {
            throw wrapIOException(e);
        } finally {
            // These fields are cleared even when close fails, so the file counts as closed either
            // way.
            smbFile = null;
            accessLock = null;
            rangeLocks = null;
        }
    }

    public void setSize(int token) throws SQLException {
        if (available() != token) {
            // Holding the semaphore keeps other acquirers off the handle while it is swapped;
            // release runs in finally even if reopening fails.
            acquire(0L);

            try {
                synchronized (lock) {
                    randomAccess.close();
                    randomAccess = null;
                    // Token 4, for example, reopens the share file read-only with mode string r.
                    randomAccess = new SmbRandomAccessFile(smbFile,
                            toModeString(token));
                }
                // The mode is recorded only after the reopen succeeds, so a failed reopen keeps
                // the old mode value.
                setMode(token);
            } catch (IOException e) {
                throw wrapIOException(e);
            } finally {
                release();
            }
        }
    }

    public void seek(long start) throws SQLException {
        try {
            randomAccess.seek(start);
        } catch (Exception e) {
            // Any exception, such as a NullPointerException once the handle is gone, becomes an
            // IOException so wrapIOException can convert it.
            IOException ioe = (e instanceof IOException) ? (IOException) e
                    : new IOException(e.getMessage());
            throw wrapIOException(ioe);
        }
    }

    public int readBytes(byte[] data, int offset, int length)
            throws SQLException {
        try {
            return randomAccess.read(data, offset, length);
        } catch (IOException e) {
            throw wrapIOException(e);
        }
    }

    public void writeBytes(byte[] data, int offset, int length)
            throws SQLException {
        try {
            randomAccess.write(data, offset, length);
        } catch (IOException e) {
            throw wrapIOException(e);
        }
    }

    protected void truncateAt(long size) throws SQLException {
        try {
            randomAccess.setLength(size);
        } catch (IOException e) {
            throw wrapIOException(e);
        }
    }

    protected long getLength() throws SQLException {
        try {
            // The SmbFile's expiration field is zeroed before the handle is asked for its length.
            clearSizeExpiration();
            return randomAccess.length();
        } catch (IOException e) {
            throw wrapIOException(e);
        }
    }

    public void clearSizeExpiration() {
        try {
            // Reflection reaches a private field of the jcifs SmbFile class; any failure,
            // including the field being absent, is ignored and the length is then read as is.
            Field sizeExpiration = smbFile.getClass().getDeclaredField(
                    "sizeExpiration"); //$NON-NLS-1$
            sizeExpiration.setAccessible(true);
            sizeExpiration.setLong(smbFile, 0);
        } catch (Exception e) {
            // Ignored.
        }
    }

    public ByteRange lockRegion(Object accountId, long position, long size,
            boolean shared, int timeout) throws SQLException {
        synchronized (lock) {
            // Checked under lock because sync nulls the handle under the same lock.
            if (randomAccess == null) {
                throw SqlErrors.createSqlException("Failed to access file " + //$NON-NLS-1$
                        fileName + " for it has been closed.", //$NON-NLS-1$
                        393216);
            }
        }

        try {
            // The lock is keyed by start offset only, so size and shared do not affect whether it
            // is granted. This call runs outside lock, so a concurrent sync can null rangeLocks;
            // the resulting NullPointerException is reported as a closed file.
            if (!rangeLocks.tryAcquire(position, timeout)) {
                throw SqlErrors.createSqlException(
                        "Failed to lock the data region[" + position + "," + //$NON-NLS-1$ //$NON-NLS-2$
                                (position + size) + "] of " + fileName, //$NON-NLS-1$
                        721152);
            }
            return new ByteRange(accountId, this, position, size, shared);
        } catch (NullPointerException npe) {
            // rangeLocks is cleared once the file is closed.
            throw SqlErrors.createSqlException("Failed to access file " + //$NON-NLS-1$
                    fileName + " for it has been closed.", //$NON-NLS-1$
                    393216);
        }
    }

    protected void releaseLock(long offset, long size) throws SQLException {
        synchronized (lock) {
            if (randomAccess == null) {
                throw SqlErrors.createSqlException("Failed to access file " + //$NON-NLS-1$
                        fileName + " for it has been closed.", //$NON-NLS-1$
                        393216);
            }
            // Released by offset, the same key lockRegion used; size is not consulted.
            rangeLocks.release(offset);
        }
    }

    public boolean tryLock(long offset, long size, boolean shared)
            throws SQLException {
        synchronized (lock) {
            if (randomAccess == null) {
                throw SqlErrors.createSqlException("Failed to access file " + //$NON-NLS-1$
                        fileName + " for it has been closed.", //$NON-NLS-1$
                        393216);
            }
            // Returns the lock manager's forget result for this offset; size and shared are not
            // consulted.
            return rangeLocks.forget(offset);
        }
    }
}
