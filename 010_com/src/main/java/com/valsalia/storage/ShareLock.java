package com.valsalia.storage;

/**
 * 对象锁。MODE_SHARED、MODE_EXCLUSIVE和MODE_APPEND使用写信号量，其它模式使用读信号量。
 *
 */
public class ShareLock {

	/**
	 * 对象锁模式。
	 */
	public static final int MODE_SHARED = 0;
	public static final int MODE_EXCLUSIVE = 1;
	public static final int MODE_READ = 2;
	public static final int MODE_WRITE = 3;
	public static final int MODE_APPEND = 4;
	public static final int MODE_TRUNCATE = 5;
	public static final int MODE_CLOSE = 6;

	/**
	 * 判断是否为有效的对象锁模式。
	 *
	 * @param mode
	 *            int 要判断的模式。<BR>
	 *            MODE_SHARED：共有模式 <BR>
	 *            MODE_EXCLUSIVE：排他模式 <BR>
	 *            MODE_READ：读取模式 <BR>
	 *            MODE_WRITE：写入模式 <BR>
	 *
	 * @return boolean true：当前参数为一个有效的模式。
	 */
	public static boolean isValidMode(int mode) {
		// Only the first four modes count as valid here, although acquire and release also accept
		// APPEND and other values.
		switch (mode) {
		case MODE_SHARED:
		case MODE_EXCLUSIVE:
		case MODE_READ:
		case MODE_WRITE:
			return true;
		}
		return false;
	}

	/**
	 * lockcount
	 */
	private int count = 0;

	/**
	 * readerlock
	 */
	private PermitSemaphore readerLock;

	/**
	 * maxreaders
	 */
	private static final int MAX_READERS = 100000;

	/**
	 * writerlock
	 */
	private PermitSemaphore writerLock;

	/**
	 * maxwriters
	 */
	private static final int MAX_WRITERS = 1;

	/**
	 * 当调用了close以后,所有信号量都被停止,此时这个lock也被关闭
	 */
	private boolean closed = false;

	/**
	 * lockable对象状态: 当lock正在等待着什么的时候,其应该表现为繁忙
	 */
	private transient ShareLock owner;

	private transient volatile boolean inCall;

	/**
	 * Number of threads currently inside acquire, guarded by callLock.
	 */
	private transient int callers;

	private final Object callLock = new Object();

	/**
	 * Constructor
	 */
	public ShareLock() {
		this(0);
	}

	/**
	 * Constructor
	 *
	 * @param permit
	 *            int
	 */
	public ShareLock(int permit) {
		this.count = permit;
		// Both semaphores start suspended; acquire resumes the one that matches the requested
		// mode.
		readerLock = new PermitSemaphore(MAX_READERS, permit);
		writerLock = new PermitSemaphore(MAX_WRITERS, permit);
		readerLock.suspend();
		writerLock.suspend();
	}

	protected void finalize() {
		close();
		readerLock = null;
		writerLock = null;
	}

	/**
	 * Method isClosed
	 *
	 * @return boolean
	 */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Method close
	 */
	public void close() {
		closed = true;
		readerLock.shutdown();
		writerLock.shutdown();
	}

	/**
	 * Method lock
	 *
	 * @param atCall
	 *            int
	 * @param acquireCall
	 *            int
	 *
	 * @throws InterruptedException
	 */
	public void lock(int atCall, int acquireCall)
			throws InterruptedException {
		// The old mode is released before the new one is acquired, so for a moment neither is
		// held.
		release(atCall);
		acquire(acquireCall);
	}

	/**
	 * Method isLocked
	 *
	 * @return boolean
	 */
	public boolean isLocked() {
		// True only when nobody waits and every permit of both semaphores has been returned.
		return readerLock.hasNoWaiters()
				&& readerLock.availablePermits() >= MAX_READERS
				&& writerLock.hasNoWaiters()
				&& writerLock.availablePermits() >= MAX_WRITERS;
	}

	/**
	 * Method setOwner
	 *
	 * @param lockable
	 *            LockableObject
	 */
	public void setOwner(LockableObject lockable) {
		owner = lockable.lockState;
	}

	/**
	 * Method isBusy
	 *
	 * @return boolean
	 */
	public boolean isBusy() {
		return inCall || (owner != null && owner.isBusy());
	}

	/**
	 * Method acquire
	 *
	 * @param mode
	 *            int
	 *
	 * @throws InterruptedException
	 */
	public void acquire(int mode)
			throws InterruptedException {
		// inCall stays true while any caller is blocked, so isBusy reports busy; finally clears it
		// once the last caller leaves.
		synchronized (callLock) {
			callers++;
			inCall = true;
		}
		try {
			// SHARED, EXCLUSIVE and APPEND take the single writer permit; every other mode takes a
			// reader permit.
			if (mode == MODE_SHARED || mode == MODE_EXCLUSIVE
					|| mode == MODE_APPEND) {
				readerLock.suspend();
				// A writer is let through at once only when all reader permits are back.
				if (readerLock.availablePermits() >= MAX_READERS) {
					writerLock.resume();
					writerLock.acquire();
				} else {
					writerLock.suspend();
					writerLock.acquire();
				}
			} else {
				writerLock.suspend();
				// Readers resume only if the writer permit is free and no writer waits, so a
				// queued writer is not overtaken.
				if (writerLock.availablePermits() >= MAX_WRITERS
						&& writerLock.hasNoWaiters()) {
					readerLock.resume();
					readerLock.acquire();
				} else {
					readerLock.suspend();
					readerLock.acquire();
				}
			}
		} catch (InterruptedException e) {
			rollback(e);
		} finally {
			synchronized (callLock) {
				inCall = --callers > 0;
			}
		}
	}

	/**
	 * Method rollback
	 *
	 * @param e
	 *            InterruptedException
	 */
	private void rollback(InterruptedException e)
			throws InterruptedException {
		// After an interrupt both sides are suspended, the idle side is resumed again, and the
		// interrupt is rethrown.
		readerLock.suspend();
		writerLock.suspend();
		if (writerLock.availablePermits() >= MAX_WRITERS
				&& readerLock.availablePermits() >= MAX_READERS) {
			if (writerLock.hasNoWaiters()) {
				readerLock.resume();
			} else {
				writerLock.resume();
			}
		} else if (writerLock.availablePermits() >= MAX_WRITERS) {
			readerLock.resume();
		} else if (readerLock.availablePermits() >= MAX_READERS) {
			writerLock.resume();
		} else {
			System.err
					.println("Debug Message: a serious error about ShareLock");
		}
		throw e;
	}

	/**
	 * Method release
	 *
	 * @param mode
	 *            int
	 */
	public void release(int mode) {
		if (mode == MODE_SHARED || mode == MODE_EXCLUSIVE
				|| mode == MODE_APPEND) {
			writerLock.suspend();
			// The +1 counts the permit released below; readers resume only when no writer waits.
			if (writerLock.availablePermits() + 1 >= MAX_WRITERS
					&& writerLock.hasNoWaiters()) {
				readerLock.resume();
			} else {
				writerLock.resume();
			}
			writerLock.release();
		} else {
			readerLock.suspend();
			// The last reader out resumes writers if no reader waits or a writer is queued.
			// Otherwise readers keep going unless a writer waits.
			if (readerLock.availablePermits() + 1 >= MAX_READERS) {
				if (readerLock.hasNoWaiters() || !writerLock.hasNoWaiters()) {
					writerLock.resume();
				}
			} else {
				if (writerLock.hasNoWaiters()) {
					readerLock.resume();
				}
			}
			readerLock.release();
		}
	}
}
