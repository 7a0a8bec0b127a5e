/*
 * Wraps another AbstractStorage and forwards locking, access mode, length and close calls to it
 * unchanged. Subclasses can override adjustOffset to shift positions before the three region-lock
 * calls reach the delegate. The delegate must be non-null, since toString and each forwarding
 * method dereference it.
 */
package com.valsalia.storage;

import java.sql.SQLException;

/**
 * A processing LobStream that just delegates each operation
 * to a contained LobStream.
 */

public abstract class DelegatingLobStream extends AbstractStorage {

    protected AbstractStorage delegate = null;

    public String toString() {
        return delegate.toString();
    }

    public DelegatingLobStream(AbstractStorage delegate) throws SQLException {
        this.delegate = delegate;
    }

    protected void beginOp() throws SQLException {
        delegate.beginOp();
    }

    protected void endOp() {
        delegate.endOp();
    }

    /**
     * Closes the delegate while an earlier failure is pending; if closing also fails, the close
     * error is returned with the original chained as its next exception, so both are kept.
     */
    protected SQLException closeWithException(SQLException ex) {
        try {
            doClose();
        } catch (SQLException e) {
            e.setNextException(ex);
            ex = e;
        }
        return ex;
    }

    /**
     * The parent's finalization runs before the delegate reference is dropped.
     */
    protected void finalize() throws SQLException {
        super.finalize();
        delegate = null;
    }

    protected void doClose() throws java.sql.SQLException {
        try {
            delegate.doClose();
        } catch (SQLException ex) {
            throw ex;
        }
    }

    public boolean canAccess(int mode) throws SQLException {
        return delegate.canAccess(mode);
    }

    public void setMode(int mode) throws SQLException {
        delegate.setMode(mode);
    }

    protected long length() throws SQLException {
        return delegate.length();
    }

    protected void setLength(long len) throws SQLException {
        delegate.setLength(len);
    }

    /**
     * Identity by default; it shifts only the start position, never the length, in lockRegion,
     * isRegionLocked and unlockRegion.
     */
    protected long adjustOffset(long o) {
        return o;
    }

    public Handle lockRegion(Object o, long pos, long len,
                             boolean exlusive, int minLevel) throws java.sql.SQLException {
        return delegate.lockRegion(o, adjustOffset(pos), len, exlusive, minLevel);
    }

    public boolean isRegionLocked(long pos, long len, boolean exclusive) throws SQLException {
        return delegate.isRegionLocked(adjustOffset(pos), len, exclusive);
    }

    protected void unlockRegion(long pos, long len) throws java.sql.SQLException {
        delegate.unlockRegion(adjustOffset(pos), len);
    }


}
