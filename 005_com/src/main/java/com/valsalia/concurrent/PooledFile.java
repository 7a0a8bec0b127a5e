/*
 * Decides what happens to a resource after its last release: a negative timeout returns it to its
 * pool at once, otherwise it is tracked by one of two lazily created static ExpiryCleaner
 * instances, chosen by useShared. The Handle flag methods answer only for MODE_READ, from the lock
 * counter state, and setFlag on that flag also returns the resource to the pool.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.ExpiryCleaner;
import com.dorlafen.global.Handle;
import java.sql.SQLException;

/**
 * Base class for resources that are handed to an expiry pool after their last release.
 */

public abstract class PooledFile extends LockedResource implements Handle {
    protected static final int MODE_READ = 1;
    protected static final int MODE_WRITE = 2;
    protected static final int MODE_APPEND = 3;
 	protected static final int MODE_TEMP = 4;

    /**
     * Guards the lazy creation of both pools, which all instances share.
     */
    private static transient Object poolLock = new Object();
    private static transient ExpiryCleaner sharedPool = null;
    private static transient ExpiryCleaner localPool = null;

    private int defaultTimeout;

	protected static final int MODE_SHARED = 1;
	protected boolean useShared = true;

    protected PooledFile(String name, String suffix, int mode, int assumedReferences, int defaultTimeout) throws SQLException {
        super(name, suffix, mode, assumedReferences);
        this.defaultTimeout = defaultTimeout;
    }
    
    protected void onLastRelease(int timeout) throws SQLException {
        // A zero timeout falls back to the constructor's default, which may itself be negative and
        // so return the resource at once.
        if (timeout == 0) timeout = defaultTimeout;
        if (timeout < 0) {
            returnToPool();
        } else {
        	ExpiryCleaner pool;
        	synchronized (poolLock) {
        		if (useShared) {
        			pool = sharedPool == null ? (sharedPool = new ExpiryCleaner()) : sharedPool;
        		} else {
        			pool = localPool == null ? (localPool = new ExpiryCleaner()) : localPool;
        		}
			}
            pool.track(this, MODE_READ, timeout, useShared);
        }
    }

    public synchronized void setFlag(int flag) {
        // Nothing happens when isFlagSet already reports the flag; every flag other than MODE_READ
        // always counts as set, so only MODE_READ can cause a return to the pool.
        if (!isFlagSet(flag)) {
            switch (flag) {
                case MODE_READ : {
                    try {
                        returnToPool();
                    } catch (SQLException e) {
                        System.out.println(e);
                    }
                }
                break;
            }
        }
    }

    public boolean isFlagSet(int flag) {
        switch (flag) {
            case MODE_READ :
                // True when the lock counter is blocked or the resource is no longer valid.
                return lockCounter.isBlocked() || !isValid();
            default :
                return true;
        }
    }

    public boolean isFlagClear(int flag) {
        switch (flag) {
            case MODE_READ :
                return lockCounter.isFullyReleased();
            default :
                return false;
        }
    }

}
