/*
 * Forwards FileHandle operations to a wrapped delegate handle. Range positions pass through
 * mapPosition first, so a subclass can shift offsets by overriding that one method. Commit and
 * rollback hooks, row checks, mode changes and seeking reach the delegate unchanged. chainClose
 * closes the delegate; if that close fails, it returns the close failure with the original error
 * linked as its next exception, and otherwise it returns the original error.
 */
package com.valsalia.archive;

import java.sql.SQLException;

public abstract class DelegatingHandle extends FileHandle {

    protected FileHandle delegate = null;

    public String toString() {
        return delegate.toString();
    }

    public DelegatingHandle(FileHandle handle) throws SQLException {
        delegate = handle;
    }

    protected void beforeCommit() throws SQLException {
        delegate.beforeCommit();
    }

    protected void afterRollback() {
        delegate.afterRollback();
    }

    // closes the delegate and chains the given error behind any close failure
    protected SQLException chainClose(SQLException error) {
        try {
            closeDelegate();
            return error;
        } catch (SQLException closeError) {
            closeError.setNextException(error);
            return closeError;
        }
    }

    protected void finalize() throws SQLException {
        super.finalize();
        delegate = null;
    }

    protected void closeDelegate() throws SQLException {
        try {
            delegate.closeDelegate();
        } catch (SQLException e) {
            throw e;
        }
    }

    public boolean hasRow(int row) throws SQLException {
        return delegate.hasRow(row);
    }

    public void setMode(int mode) throws SQLException {
        delegate.setMode(mode);
    }

    protected long getPosition() throws SQLException {
        return delegate.getPosition();
    }

    protected void seekTo(long position) throws SQLException {
        delegate.seekTo(position);
    }

    /**
     * Identity by default; openRange, rangeExists and truncateAt pass their positions through
     * here, while seekTo and getPosition do not.
     */
    protected long mapPosition(long position) {
        return position;
    }

    public FileBlock openRange(Object owner, long position, long size, boolean readOnly, int flags) throws SQLException {
        return delegate.openRange(owner, mapPosition(position), size, readOnly, flags);
    }

    public boolean rangeExists(long position, long size, boolean readOnly) throws SQLException {
        return delegate.rangeExists(mapPosition(position), size, readOnly);
    }

    protected void truncateAt(long position, long size) throws SQLException {
        delegate.truncateAt(mapPosition(position), size);
    }
}
