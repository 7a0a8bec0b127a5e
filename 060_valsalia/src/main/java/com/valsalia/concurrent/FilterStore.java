package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A ByteStream over another one (the base): it hands on what it doesn't change, and holds the
 * base's lock around compound operations through acquire and release.
 */
public abstract class FilterStore extends ByteStream {
    protected ByteStream base;

    /** Scratch for one-byte writes. */
    protected final byte[] oneByte = new byte[1];

    protected FilterStore(ByteStream base) {
        this.base = base;
    }

    protected void acquire() throws SQLException {
        if (base instanceof LockedFile) {
            ((LockedFile) base).acquire();
        }
    }

    protected void release() {
        if (base instanceof LockedFile) {
            ((LockedFile) base).release();
        }
    }

    /** Errors of the base, as they are. */
    protected SQLException wrapException(SQLException e) {
        return e;
    }

    public void close() throws SQLException {
        base.close();
    }

    public void setLength(long length) throws SQLException {
        base.setLength(length);
    }

    public long length() throws SQLException {
        return base.length();
    }

    public LockHandle lockRegion(Object owner, long start, long length, boolean shared, int timeout)
            throws SQLException {
        return base.lockRegion(owner, start, length, shared, timeout);
    }

    protected void unlockRegion(long start, long length) throws SQLException {
        base.unlockRegion(start, length);
    }

    public boolean isLocked(long start, long length, boolean shared) throws SQLException {
        return base.isLocked(start, length, shared);
    }

    public boolean changeMode(int mode) throws SQLException {
        return base.changeMode(mode);
    }

    /** The base's name. */
    public StringBuffer appendTo(StringBuffer sb) {
        return sb.append(base);
    }

    public String toString() {
        return String.valueOf(base);
    }
}
