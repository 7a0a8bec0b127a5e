/*
 * Base for file wrappers that hold another FileAccessBase and forward each call to it. Subclasses
 * override the parts they change; offsets for regions and range locks pass through toInnerOffset,
 * so a subclass that keeps a header before the data shifts every such call in one place.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * mimics the behaviour of java.io.FilterInputStream
 */
public abstract class FilterAccess extends FileAccessBase {

    // same contents as methods in the abstract class 
    // - should be transparent for users

    protected FileAccessBase inner = null;

    public FilterAccess(FileAccessBase inner) throws SQLException {
        this.inner = inner;
    }

    protected void acquire() throws SQLException {
        inner.acquire();
    }

    protected void release() {
        inner.release();
    }

    /**
     * closes the file on an error, always call this on exception catches
     */
    protected SQLException closeWith(SQLException ex1) {
        // Closes the file on failure. If the close also fails, that error is returned with the
        // original chained as its next exception. It returns rather than throws, so callers write
        // throw closeWith(ex).
        try {
            closeFile();
        } catch (SQLException ex2) {
            ex2.setNextException(ex1);
            ex1 = ex2;
        }
        return ex1;
    }

    protected void finalize() throws SQLException {
        super.finalize();
        inner = null;
    }

    protected void closeFile() throws SQLException {
        try {
            inner.closeFile();
        } catch (SQLException ex) {
            throw ex; // pass the close error on
        }
    }

    public boolean supportsMode(int mode) throws SQLException {
        return inner.supportsMode(mode);
    }

    public void setMode(int mode) throws SQLException {
        inner.setMode(mode);
    }

    /**
     * Lengths are forwarded unmapped; subclasses that add bytes to the inner file override both
     * length methods.
     */
    protected long lengthNative() throws SQLException {
        return inner.lengthNative();
    }

    protected void setLengthNative(long len) throws SQLException {
        inner.setLengthNative(len);
    }

    /**
     * Identity here; CryptFile adds its 1024-byte header.
     */
    protected long toInnerOffset(long l) {
        return l;
    }

    public FileRegion createRegion(Object source, long pos, long size, boolean shared, int accessMode) throws SQLException {
        return inner.createRegion(source, toInnerOffset(pos), size, shared, accessMode);
    }

    public boolean lockRange(long pos, long size, boolean shared) throws SQLException {
        return inner.lockRange(toInnerOffset(pos), size, shared);
    }

    /**
     * Mapped like lockRange, so an unlock hits the same inner range its lock did.
     */
    protected boolean unlockRange(long pos, long size) throws SQLException {
        return inner.unlockRange(toInnerOffset(pos), size);
    }

}
