package com.valsalia.storage;

import com.valsalia.global.IdleCloseable;
import com.valsalia.global.Scheduler;

import java.sql.SQLException;

/**
 * Base class for all managed file resource
 */
public abstract class LockingResource extends ManagedResource implements IdleCloseable {

    /**
     * READ_LOCK and SHARED_LOCK share the value 1.
     */
    protected final static int SHARED_LOCK = 1;
    protected final static int PENDING_LOCK = 3;
    protected final static int EXCLUSIVE_LOCK = 4;

    /**
     * Class-wide monitor guarding the lazy creation of both schedulers, which all instances share.
     */
    private static transient Object sharedMonitor = new Object();
    protected static final int READ_LOCK = 1;
    protected static final int RESERVED_LOCK = 2;

    // channel idle timeout
    private int defaultTimeout;

    //true if the shared scheduler is used, otherwise the exclusive scheduler is used.
    protected boolean shared = true;
    private static transient Scheduler sharedScheduler = null;
    private static transient Scheduler exclusiveScheduler = null;

    protected LockingResource(String key, String name, int lockMode, int maxLockLevel,
                              int lockTimeout) throws SQLException {
        super(key, name, lockMode, maxLockLevel);
        this.defaultTimeout = lockTimeout;
    }

    /**
     * Schedules this resource to be closed after the specified idle time.
     *
     * @param timeout idle time until this resource is closed. A value of <code>0</code>
     *                uses the default timeout value ({@link #defaultTimeout}).
     *                A negative value registers this resource right away instead of
     *                scheduling it.
     */
    protected void scheduleClose(int timeout) throws SQLException {
        // Zero takes the constructor's timeout. If that is negative, the resource registers right
        // away instead of being scheduled.
        if (timeout == 0) {
            timeout = defaultTimeout;
        }
        if (timeout < 0) {
            register();
        } else {
            // schedule the timer.
            Scheduler scheduler;
            // Each scheduler is created once, on first use. The monitor keeps two threads from
            // each creating one.
            synchronized (sharedMonitor) {
                if (shared) {
                    if (sharedScheduler == null) {
                        sharedScheduler = new Scheduler();
                    }
                    scheduler = sharedScheduler;
                } else {
                    if (exclusiveScheduler == null) {
                        exclusiveScheduler = new Scheduler();
                    }
                    scheduler = exclusiveScheduler;
                }
            }
            // 1: close request
            scheduler.schedule(this, 1, timeout, shared);
        }
    }

    /**
     * @see com.valsalia.global.IdleCloseable#closeIfIdle(int)
     */
    public synchronized void closeIfIdle(int type) {
        // A close request that cannot close registers the resource in the cache instead.
        // SQLException is dropped because this method declares none.
        if (!canClose(type)) {
            if (type == 1) {
                try {
                    register();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * For a close request (<code>type</code> 1) returns <code>true</code> if the
     * lock counter is closed or {@link #isClosed()} returns <code>false</code>;
     * any other type returns <code>true</code>.
     *
     * @param type type of closing request.
     * @return the result described above.
     */
    public boolean canClose(int type) {
        // Only type 1 is checked; every other request type may close.
        if (type == 1) {
            if (lockCounter.isClosed()) {
                return true;
            }
            return !isClosed();
        }
        return true;
    }

}
