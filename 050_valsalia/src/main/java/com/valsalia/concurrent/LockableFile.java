package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the files that lock regions of themselves (local, random-access and in-memory files).
 * beginOp and endOp hold the file for one thread, so a seek and its transfer, or a mode change,
 * are not split by another thread; beginOp waits at most timeout milliseconds (0 waits on).
 */
abstract class LockableFile extends WriteContext {

    protected final String name;
    protected int mode;
    protected final int timeout;
    /** guards the open state of the file */
    protected final Object lockMonitor = new Object();
    /** what the opener hangs on the file; cleared on close */
    protected Object attachment = null;
    private final ReentrantLock operation = new ReentrantLock();

    protected LockableFile(String name, int mode, int timeout) {
        this.name = name;
        this.mode = mode;
        this.timeout = timeout;
    }

    @Override
    protected void beginOp() throws SQLException {
        if (timeout <= 0) {
            operation.lock();
            return;
        }
        try {
            if (operation.tryLock(timeout, TimeUnit.MILLISECONDS))
                return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw SQLState.SQLException("Failed to access file " + name + " in " + timeout + " ms.", 721152);
    }

    @Override
    protected void endOp() {
        operation.unlock();
    }

    /** Every mode reopens the file in setMode. */
    @Override
    public boolean isModeSupported(int mode) throws SQLException {
        return true;
    }
}
