/*
 * Storage backend over a StreamSource and an open StreamHandle. Seeking, reading, writing and
 * resizing go through the handle, while length is read from the source after a flush. Region locks
 * are kept in-process in a RegionLockTable keyed by offset: lock adds an entry and onRegionChanged
 * removes it. setMode reopens the same handle under the gate and monitor. doClose closes the
 * handle and drops the source, gate and table, after which lock, onRegionChanged and isRegionFree
 * report the file as closed.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;
import java.io.IOException;
import java.sql.SQLException;

class StreamStorage extends BaseStorage {
    private StreamSource source = null;
    private StreamHandle handle = null;
    private RegionLockTable lockManager = null;

    // Modes 0-3 open the stream for writing, all others read-only.
    protected static String accessMode(int mode) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
            case 3:
                return "rw";
        }

        return "r";
    }

    public StreamStorage(StreamSource source, StreamHandle handle, int mode, int gateOption) throws SQLException {
        // The name comes from the source, read before any field is set.
        super(source.getName(), mode, gateOption);
        this.source = source;
        this.handle = handle;
        this.lockManager = new RegionLockTable();
    }

    protected void doClose() throws SQLException {
        try {
            synchronized(this.lock) {
                if (this.handle != null) {
                    try {
                        this.handle.close();
                    } finally {
                        // Cleared even when close throws, so a failed close still counts as
                        // closed.
                        this.handle = null;
                    }
                }
            }
        } catch (IOException e) {
            throw toSQLException(e);
        } finally {
            // With the gate gone, every later waitForLock fails.
            this.source = null;
            this.cache = null;
            this.lockManager = null;
        }

    }

    public void setMode(int mode) throws SQLException {
        if (this.getMode() != mode) {
            this.waitForLock(0L);

            try {
                synchronized(this.lock) {
                    // The handle is reopened in place under the monitor, and the mode is stored
                    // only once this succeeds.
                    this.handle.reopen(this.source, accessMode(mode));
                }

                this.setModeValue(mode);
            } catch (IOException e) {
                throw toSQLException(e);
            } finally {
                this.releaseLock();
            }
        }

    }

    public void seek(long position) throws SQLException {
        try {
            this.handle.seek(position);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public int read(byte[] buffer, int offset, int length) throws SQLException {
        try {
            return this.handle.read(buffer, offset, length);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    public void write(byte[] buffer, int offset, int length) throws SQLException {
        try {
            this.handle.write(buffer, offset, length);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    protected void truncate(long newLength) throws SQLException {
        try {
            this.handle.setLength(newLength);
        } catch (IOException e) {
            throw toSQLException(e);
        }
    }

    protected long length() throws SQLException {
        try {
            // Flushing first lets pending writes count in the reported length.
            this.flushSource();
            return this.source.getLength();
        } catch (Exception e) {
            throw toSQLException(e);
        }
    }

    public void flushSource() {
        this.source.flush();
    }

    public RegionLockHandle lock(Object owner, long offset, long length, boolean shared, int timeoutMillis) throws SQLException {
        synchronized(this.lock) {
            if (this.handle == null) {
                throw ErrorUtil.create("Failed to access file " + this.name + " for it has been closed.", 393216);
            }
        }

        try {
            // Only the offset is registered in the table; length and shared are passed on to the
            // RegionLock.
            if (!this.lockManager.tryLock(offset, timeoutMillis)) {
                throw ErrorUtil.create("Failed to lock the data region[" + offset + "," + (offset + length) + "] of " + this.name, 721152);
            } else {
                return new RegionLock(owner, this, offset, length, shared);
            }
        } catch (NullPointerException e) {
            throw ErrorUtil.create("Failed to access file " + this.name + " for it has been closed.", 393216);
        }
    }

    protected void onRegionChanged(long offset, long length) throws SQLException {
        synchronized(this.lock) {
            if (this.handle == null) {
                throw ErrorUtil.create("Failed to access file " + this.name + " for it has been closed.", 393216);
            }

            // Runs under the monitor, like isRegionFree, so it cannot interleave with doClose.
            this.lockManager.release(offset);
        }

    }

    public boolean isRegionFree(long offset, long length, boolean shared) throws SQLException {
        synchronized(this.lock) {
            if (this.handle == null) {
                throw ErrorUtil.create("Failed to access file " + this.name + " for it has been closed.", 393216);
            } else {
                // True when the offset is held, which matches what ChannelFileStorage returns.
                return this.lockManager.isLocked(offset);
            }
        }
    }
}
