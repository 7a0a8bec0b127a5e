package com.dorlafen.io;

import com.dorlafen.global.CacheSweeper;
import com.dorlafen.global.IntVisitor;
import java.sql.SQLException;

/**
 * A pooled object that goes back to its pool a while after its last hold is given back: the time
 * is the one given with the release (0 for the object's own default, less than 0 for at once);
 * until it runs out, a sweeper waits, and a new hold or a shutdown keeps the object out of the
 * pool.
 */
public abstract class AbstractObjectList extends LockableObject implements IntVisitor {
    private static final Object sweeperLock = new Object();
    private static CacheSweeper sharedSweeper = null;
    private static CacheSweeper privateSweeper = null;

    private final int defaultTimeout;
    protected boolean poolShared = true;

    /** The mode it was opened in, which a table reads back (AbstractTable keeps its own) and sets on its open file. */
    private int openMode;

    protected AbstractObjectList(String key, String name, int mode, int lockCapacity, int timeout)
            throws SQLException {
        super(key, name, mode, lockCapacity);
        this.defaultTimeout = timeout;
    }

    /** Closes what the object holds open. */
    public abstract void close() throws SQLException;

    /** Given back by its pool: closes what it holds open. */
    @Override
    public void release() throws SQLException {
        close();
    }

    @Override
    protected void onLastRelease(int timeout) throws SQLException {
        if (timeout == 0) {
            timeout = defaultTimeout;
        }
        if (timeout < 0) {
            returnToPool();
            return;
        }
        CacheSweeper sweeper;
        synchronized (sweeperLock) {
            if (poolShared) {
                if (sharedSweeper == null) {
                    sharedSweeper = new CacheSweeper();
                }
                sweeper = sharedSweeper;
            } else {
                if (privateSweeper == null) {
                    privateSweeper = new CacheSweeper();
                }
                sweeper = privateSweeper;
            }
        }
        sweeper.register(this, 1, timeout, poolShared);
    }

    /** The wait ran out: back to the pool, unless it was held again or shut down meanwhile. */
    @Override
    public synchronized void onEvent(int event) {
        if (isAccepted(event)) {
            return;
        }
        if (event == 1) {
            try {
                returnToPool();
            } catch (SQLException e) {
                // the pool takes it back on the next release
            }
        }
    }

    /** Whether the object no longer waits for its pool: shut down or held again. */
    @Override
    public boolean isAccepted(int event) {
        return event != 1 || lock.isHeld() || !isClosed();
    }

    @Override
    public boolean isRejected(int event) {
        return event == 1 && lock.isInUse();
    }

    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int mode) {
        openMode = mode;
    }
}
