package com.valsalia.storage;

/**
 * Shared lock built from a data counter and a meta counter.
 */
public class ShareLock {

	/**
	 * Read mode lock
	 */
	public static final int MODE_READ = 0;

	/**
	 * Write mode lock
	 */
	public static final int MODE_WRITE = 1;

	/**
	 * Append mode lock
	 */
	public static final int MODE_APPEND = 2;

	/**
	 * Share mode lock
	 */
	public static final int MODE_SHARE = 3;

	/**
	 * Share lock mode lock.
	 */
	public static final int MODE_SHARE_LOCK = 4;

	/**
	 * Exclusive mode lock
	 */
	public static final int MODE_EXCLUSIVE = 5;

	/**
	 * Reserved mode lock
	 */
	public static final int MODE_RESERVED = 6;

	/**
	 * current use mode
	 */
	private int mode = MODE_READ;

	/**
	 * data lock, for locks about access datas
	 */
	private ShareCounter dataLock;

	/**
	 * The maximum shared locks
	 */
	private static final int DATA_SHARE_LIMIT = 100000;

	/**
	 * Meta Lock
	 */
	private ShareCounter metaLock;

	/**
	 * meta lock share limit
	 */
	private static final int META_SHARE_LIMIT = 1;

	/**
	 * close flag
	 */
	private boolean closed = false;

	/**
	 * Constructor
	 */
	public ShareLock() {
		this(ShareLock.MODE_READ);
	}

	/**
	 * Constructor
	 * @param iMode mode
	 */
	public ShareLock(int iMode) {
		// Both counters are entered once here, so a new lock starts with one hold on each.
		mode = iMode;

		// create a data lock
		dataLock = new ShareCounter(DATA_SHARE_LIMIT, iMode);
		// create a meta lock
		metaLock = new ShareCounter(META_SHARE_LIMIT, iMode);
		dataLock.enter();
		metaLock.enter();
	}//ShareLock

	/**
	 * finalize
	 */
	protected void finalize() {
		// Closes both counters so no waiter stays parked on a collected lock.
		close();
		dataLock = null;
		metaLock = null;
	} //finalize

	/**
	 * Indicate whether the current lock has been closed.
	 * 
	 * @return true if closed.
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * close  
	 */
	public synchronized void close() {
		closed = true;

		dataLock.close();
		metaLock.close();
	} //close

	/**
	 * lock
	 * @param fromMode mode to release
	 * @param toMode mode to acquire
	 * @throws InterruptedException 
	 */
	public void lock(int fromMode, int toMode) throws InterruptedException {
		release(fromMode);
		acquire(toMode);
	}

	/**
	 * Test whether current lock is free.
	 * 
	 * @return true if free, otherwise false.
	 */
	public synchronized boolean isIdle() {
		// Idle only when both counters are free and back at their full limits of 100000 and 1.
		return dataLock.isFree() && (dataLock.count() == DATA_SHARE_LIMIT) && metaLock.isFree()
				&& (metaLock.count() == META_SHARE_LIMIT);
	} //isIdle

	/**
	 * Acquire a lock with specified mode.
	 * @param iMode mode
	 * 
	 * @throws InterruptedException thrown if the waiting thread is interrupted.
	 */
	public void acquire(int iMode) throws InterruptedException {
		try {
			// The wait for the permit is outside the monitor, so a holder can still release meanwhile.
			ShareCounter target;
			synchronized (this) {
			// READ, WRITE and SHARE_LOCK go through the data counter; every other mode goes
			// through the meta counter.
			if (iMode == MODE_READ || iMode == MODE_WRITE || iMode == MODE_SHARE_LOCK) {
				// operate on data
				dataLock.enter();

				// A data counter back at its limit wakes one meta waiter; otherwise the caller
				// passes straight through the meta counter.
				if (dataLock.count() == DATA_SHARE_LIMIT) {
					metaLock.wakeOne();
				} else {
					metaLock.enter();
				}
				// if
				target = metaLock;
			} else {
				metaLock.enter();
				if (metaLock.count() == META_SHARE_LIMIT && metaLock.isFree()) {
					dataLock.wakeOne();
				} else {
					dataLock.enter();
				}
				target = dataLock;
			} // if
			}
			target.exit();
		} catch (InterruptedException e) {
			// On interruption, recover restores waiters and rethrows, so the exception is never
			// swallowed.
			recover(e);
		} // try
	}//acquire

	/**
	 * recover
	 * @param e interruption to rethrow
	 * @throws InterruptedException e
	 */
	private synchronized void recover(InterruptedException e) throws InterruptedException {
		// acquire both locks to maintain lock order
		dataLock.enter();
		// Entered in data-then-meta order, matching the constructor.
		metaLock.enter();

		if ((metaLock.count() == META_SHARE_LIMIT) && (dataLock.count() == DATA_SHARE_LIMIT)) {
			if (metaLock.isFree())
				dataLock.wakeOne();
			else
				metaLock.wakeOne();
		} else if (metaLock.count() == META_SHARE_LIMIT) {
			dataLock.wakeOne();
		} else if (dataLock.count() == DATA_SHARE_LIMIT) {
			metaLock.wakeOne();
		} else {
			System.err.println("Debug Message: a serious error about ShareLock");
		} //if

		throw e;
	}

	/**
	 * Release a lock with specified mode.
	 * @param iMode mode
	 */
	public synchronized void release(int iMode) {
		// Release works through the counter opposite to acquire: data modes touch meta, the other
		// modes touch data.
		if (iMode == MODE_READ || iMode == MODE_WRITE || iMode == MODE_SHARE_LOCK) {
			metaLock.enter();

			// count() + 1 compares as if the hold just entered were already given back.
			if ((metaLock.count() + 1 == META_SHARE_LIMIT) && metaLock.isFree())
				dataLock.wakeOne();
			else
				metaLock.wakeOne();

			metaLock.leave();
		} else {
			dataLock.enter();

			if (dataLock.count() + 1 == DATA_SHARE_LIMIT) {
				if (dataLock.isFree() || !metaLock.isFree())
					metaLock.wakeOne();
			} else {
				if (metaLock.isFree())
					dataLock.wakeOne();
			}//if
	
			dataLock.leave();
		} //if
	} //release
}
