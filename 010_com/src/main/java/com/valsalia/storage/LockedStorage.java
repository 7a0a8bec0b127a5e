package com.valsalia.storage;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

/**
 * A storage over a local copy (a Backend) of a remote or in-memory file. Region locks are kept
 * in this process. A remote file written to goes back to its host when the storage closes.
 */
class LockedStorage extends AbstractStorage {
    private Backend backend;
    private final RemoteEntry remote;
    private long position;
    private final LockTable locks = new LockTable();

    LockedStorage(String name, RemoteEntry remote, Backend backend, int mode, int lockMode) {
        super(name, mode, 5000);
        this.remote = remote;
        this.backend = backend;
    }

    private Backend backend() throws SQLException {
        if (backend == null) {
            throw ErrorFactory.create("Failed to access file " + name + " for it has been closed.", 0x60000);
        }
        return backend;
    }

    @Override
    public void setMode(int mode) throws SQLException {
        setModeValue(mode);
    }

    @Override
    public void seek(long pos) throws SQLException {
        position = pos;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws SQLException {
        int n = backend().readAt(position, buffer, offset, length);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws SQLException {
        if (getMode() > 3) {
            throw ErrorFactory.create("Failed to write " + name + " because it was opened for reading.", 0x60000);
        }
        backend().writeAt(position, buffer, offset, length);
        position += length;
        if (remote != null) {
            remote.setDirty(true);
        }
    }

    @Override
    protected void truncate(long length) throws SQLException {
        backend().truncate(length);
        if (remote != null) {
            remote.setDirty(true);
        }
    }

    @Override
    protected long rawSize() throws SQLException {
        return backend().getLength();
    }

    @Override
    protected void closeStream() throws SQLException {
        try {
            if (remote instanceof FtpFile) {
                ((FtpFile) remote).upload();
            } else if (remote instanceof SftpEntry) {
                ((SftpEntry) remote).flush();
            }
        } finally {
            backend = null;
            permitGate = null;
        }
    }

    @Override
    public RangeLock lockRegion(Object owner, long pos, long size, boolean shared, int timeout) throws SQLException {
        if (!locks.acquire(pos, timeout <= 0 ? 1000 : timeout)) {
            throw ErrorFactory.create("Failed to lock the data region[" + pos + "," + (pos + size) + "] of " + name, 0xB0000);
        }
        return new TableRegionLock(owner, this, pos, size, shared);
    }

    @Override
    public boolean isRegionLocked(long pos, long size, boolean shared) throws SQLException {
        return locks.isLocked(pos);
    }

    @Override
    protected void unlockRegion(long pos, long size) throws SQLException {
        locks.release(pos);
    }
}
