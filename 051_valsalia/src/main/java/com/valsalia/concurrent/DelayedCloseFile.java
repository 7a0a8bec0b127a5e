/*
 * Defers unregistering a LockableObject after its last release. onLastRelease either unregisters
 * at once or schedules a timeout on one shared TimeoutScheduler. onTimeout later unregisters only
 * when the lock is not held and isFree() reports true.
 */
package com.valsalia.concurrent;

import com.valsalia.global.TimeoutListener;
import com.valsalia.global.TimeoutScheduler;

import java.sql.SQLException;

/** LockableObject of delayed close. */
public abstract class DelayedCloseFile extends LockableObject implements TimeoutListener {
	private static transient Object lock2 = new Object();
	private static transient TimeoutScheduler scheduler = null;
	/** Reason code of a scheduled close. */
	protected static final int TIMEOUT_ENABLED = 1;

	protected DelayedCloseFile(String newname, String newproperty, int newflag, int cachesize) throws
		SQLException {
		super(newname, newproperty, newflag, cachesize);
	}

	protected void onLastRelease(int newt) throws SQLException {
		if (newt == 0) {
			// Zero selects the default delay of 1200, which is passed to the scheduler.
			newt = 1200;
		}
		if (newt < 0) {
			unregister();
		} else {
			// lock2 guards lazy creation, so all instances share a single scheduler.
			synchronized (lock2) {
				if (null == scheduler) {
					scheduler = new TimeoutScheduler();
				}
			}
			scheduler.schedule(this, TIMEOUT_ENABLED, newt);
		}
	}

	public synchronized void onTimeout(int newreason) {
		if (!canClose(newreason) && TIMEOUT_ENABLED == newreason) {
			try {
				unregister();
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			}
		}
	}

	public synchronized boolean canClose(int newreason) {
		if (TIMEOUT_ENABLED == newreason) {
			return lock.isLocked() || !isFree();
		} else {
			return true;
		}
	}
}
