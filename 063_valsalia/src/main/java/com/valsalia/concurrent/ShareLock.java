/*
 * Coordinates access through two `Gate`s: `primary`, created with 100000 permits, and `secondary`,
 * created with 1. `lock` picks a gate under this object's monitor and then waits on it outside the
 * monitor, so other threads' `unlock` calls can run meanwhile. Modes 0, 1 and 4 go through
 * `secondary`; every other mode goes through `primary`. `unlock` compares gate counts against
 * their limits and `idle()` to decide which gate to signal, then releases its own gate.
 */
package com.valsalia.concurrent;

public class ShareLock {

	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	public static final int MODE_4 = 4;
	public static final int MODE_5 = 5;
	public static final int MODE_6 = 6;

	private int mode = MODE_0;
	private Gate primary;
	private static final int PRIMARY_LIMIT = 100000;
	private Gate secondary;
	private static final int SECONDARY_LIMIT = 1;

	private boolean closed = false;

	public ShareLock() {
		this(MODE_0);
	}

	public ShareLock(int mode) {
		this.mode = mode;
		// Both gates are built with the same mode as this lock.
		primary = new Gate(PRIMARY_LIMIT, mode);
		secondary = new Gate(SECONDARY_LIMIT, mode);
		primary.prepare();
		secondary.prepare();
	}

	/**
	 * Shuts both gates down when the object is collected without an explicit `close`.
	 */
	protected void finalize() {
		close();
		primary = null;
		secondary = null;
	}

	public boolean isClosed() {
		return closed;
	}

	public synchronized void close() {
		closed = true;
		primary.shutdown();
		secondary.shutdown();
	}

	/**
	 * Not atomic: between `unlock` and `lock` another thread can take the lock in any mode.
	 */
	public void switchLock(int oldMode, int newMode)
			throws InterruptedException {
		unlock(oldMode);
		lock(newMode);
	}

	/**
	 * True only when both gates report idle and each count is back at its limit.
	 */
	public synchronized boolean idle() {
		return primary.idle() && primary.count() == PRIMARY_LIMIT
				&& secondary.idle() && secondary.count() == SECONDARY_LIMIT;
	}

	public void lock(int mode) throws InterruptedException {
		try {
			Gate target;
			// The gate is chosen under the lock's monitor and waited on outside it, so unlock can
			// get in while this thread waits.
			synchronized (this) {
				// Modes 0, 1 and 4 end up awaiting `secondary`; the other modes await `primary`.
				if (mode == MODE_0 || mode == MODE_1 || mode == MODE_4) {
					primary.prepare();
					if (primary.count() == PRIMARY_LIMIT) {
						secondary.signal();
					} else {
						secondary.prepare();
					}
					target = secondary;
				} else {
					secondary.prepare();
					if (secondary.count() == SECONDARY_LIMIT && secondary.idle()) {
						primary.signal();
					} else {
						primary.prepare();
					}
					target = primary;
				}
			}
			target.await();
		} catch (InterruptedException e) {
			// An interrupted wait re-signals whichever gate is at its limit under the monitor,
			// then rethrows the interruption.
			synchronized (this) {
				recoverFromInterrupt(e);
			}
		}
	}

	private void recoverFromInterrupt(InterruptedException e)
			throws InterruptedException {
		primary.prepare();
		secondary.prepare();

		if ((secondary.count() == SECONDARY_LIMIT)
				&& (primary.count() == PRIMARY_LIMIT)) {
			if (secondary.idle()) {
				primary.signal();
			} else {
				secondary.signal();
			}
		} else if (secondary.count() == SECONDARY_LIMIT) {
			primary.signal();
		} else if (primary.count() == PRIMARY_LIMIT) {
			secondary.signal();
		} else {
			// Neither gate is at its limit here, a state the branches above do not handle; it is
			// only printed.
			System.out
					.println("Debug Message: a serious error about ShareLock");
		}

		throw e;
	}

	public synchronized void unlock(int mode) {
		if (mode == MODE_0 || mode == MODE_1 || mode == MODE_4) {
			secondary.prepare();
			// `count() + 1` is compared to the limit, so this branch tests whether the count is
			// one below the limit.
			if (secondary.count() + 1 == SECONDARY_LIMIT) {
				if (secondary.idle()) {
					primary.signal();
				} else {
					secondary.signal();
				}
			} else {
				secondary.signal();
			}
			secondary.release();
		} else {
			primary.prepare();
			if (primary.count() + 1 == PRIMARY_LIMIT) {
				if (primary.idle() || !secondary.idle()) {
					secondary.signal();
				}
			} else {
				if (secondary.idle()) {
					primary.signal();
				}
			}
			primary.release();
		}
	}
}
