package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A layer over another WriteContext (buffer, cipher). It passes all but the transfers on to base;
 * toBaseOffset maps this layer's offsets to base's (a layer with a header adds its size).
 */
abstract class FileLayer extends WriteContext {

    protected final WriteContext base;

    protected FileLayer(WriteContext base) {
        this.base = base;
    }

    /** The offset in base of this layer's offset logicOff. */
    protected long toBaseOffset(long logicOff) {
        return logicOff;
    }

    @Override
    public Lockable lock(Object key, long from, long len, boolean shared, int waitMs) throws SQLException {
        return base.lock(key, toBaseOffset(from), len, shared, waitMs);
    }

    @Override
    protected void unlock(long from, long len) throws SQLException {
        base.unlock(toBaseOffset(from), len);
    }

    @Override
    public boolean testLock(long from, long len, boolean shared) throws SQLException {
        return base.testLock(toBaseOffset(from), len, shared);
    }

    @Override
    protected void beginOp() throws SQLException {
        base.beginOp();
    }

    @Override
    protected void endOp() {
        base.endOp();
    }

    @Override
    public void setMode(int mode) throws SQLException {
        base.setMode(mode);
    }

    @Override
    public boolean isModeSupported(int mode) throws SQLException {
        return base.isModeSupported(mode);
    }

    @Override
    protected void doClose() throws SQLException {
        base.close();
    }

    @Override
    protected void truncate(long to) throws SQLException {
        base.truncate(toBaseOffset(to));
    }

    @Override
    protected long length() throws SQLException {
        return base.length() - toBaseOffset(0);
    }
}
