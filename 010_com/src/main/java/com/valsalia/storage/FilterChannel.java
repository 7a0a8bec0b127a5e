/*
 * Base for storage layers wrapped around another PositionedStorage, forwarding every operation to
 * the inner channel so that subclasses override only what their layer changes, such as size or
 * data transformation. Region locks first pass through physicalOffset, which lets a layer with a
 * header shift lock positions onto the inner channel's offsets. On failure, chainClose closes the
 * underlying stream and returns the exception the caller should throw.
 */
package com.valsalia.storage;

import java.sql.SQLException;

public abstract class FilterChannel extends PositionedStorage {
    /**
     * The wrapped channel; set by the constructor and cleared in finalize.
     */
    protected PositionedStorage inner = null;

    @Override
    public String toString() {
        return inner.toString();
    }

    public FilterChannel(PositionedStorage inner)
            throws SQLException {
        this.inner = inner;
    }

    @Override
    protected void beginOp() throws SQLException {
        inner.beginOp();
    }

    @Override
    protected void endOp() {
        inner.endOp();
    }

    @Override
    protected SQLException chainClose(SQLException e) {
        // If closing fails as well, the close error is returned with the original failure chained
        // as its next exception, so neither error is lost.
        try {
            closeStream();
        } catch (SQLException e2) {
            e2.setNextException(e);
            e = e2;
        }
        return e;
    }

    @Override
    protected void finalize() throws SQLException {
        super.finalize();
        inner = null;
    }

    @Override
    protected void closeStream() throws SQLException {
        inner.closeStream();
    }

    @Override
    public int getMode() {
        return inner.getMode();
    }

    @Override
    public void setModeValue(int mode) {
        inner.setModeValue(mode);
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        return inner.isValid(timeout);
    }

    @Override
    public void setMode(int mode) throws SQLException {
        inner.setMode(mode);
    }

    @Override
    protected long rawSize() throws SQLException {
        return inner.rawSize();
    }

    @Override
    protected void truncate(long size) throws SQLException {
        inner.truncate(size);
    }

    /**
     * Maps an offset of this channel to the inner channel's offset; used by
     * the region locking methods.
     */
    protected long physicalOffset(long seek) {
        // Identity by default, for layers that place data at the same offsets as the inner
        // channel.
        return seek;
    }

    @Override
    public RangeLock lockRegion(Object owner, long position,
                                long size, boolean shared, int wait) throws SQLException {
        // Only the position is mapped; the size passes through unchanged.
        return inner.lockRegion(owner, physicalOffset(position), size, shared,
                wait);
    }

    @Override
    public boolean isRegionLocked(long position, long size,
                                  boolean shared) throws SQLException {
        return inner.isRegionLocked(physicalOffset(position), size, shared);
    }

    @Override
    protected void unlockRegion(long position, long size)
            throws SQLException {
        inner.unlockRegion(physicalOffset(position), size);
    }
}
