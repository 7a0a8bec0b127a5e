/*
 * Coordinates threads by mode through two CountingSemaphore instances. Modes NONE, READ and
 * EXCLUSIVE wait on writeLock, and every other mode waits on readLock. acquire and release inspect
 * permit counts and waiters under this object's monitor to decide which semaphore to wake or shut
 * down, and acquire then blocks outside the monitor. An interrupted wait hands the lock on through
 * handleInterrupt before the exception is rethrown.
 */
package com.valsalia.concurrent;

public class ShareLock {
	 public static final int MODE_NONE = 0;
	    public static final int MODE_READ = 1;
	    public static final int MODE_WRITE = 2;
	    public static final int MODE_UPDATE = 3;
	    public static final int MODE_EXCLUSIVE = 4;
	    public static final int MODE_SEEK = 5;
	    public static final int MODE_APPEND = 6;
	   
	    private int mode = ShareLock.MODE_NONE;
	    private CountingSemaphore readLock;
	    /**
	     * readLock is built with this count and writeLock with SHARED_STATE; the tests below
	     * compare permit counts against these starting values.
	     */
	    private static final int EXCLUSIVE_STATE = 100000;
	    private CountingSemaphore writeLock;
	    private static final int SHARED_STATE = 1;

	    public ShareLock() {
	        this(MODE_NONE);
	    }

	    public ShareLock(final int mode) {
	        this.mode = mode;
	        readLock = new CountingSemaphore(EXCLUSIVE_STATE, mode);
	        writeLock = new CountingSemaphore(SHARED_STATE, mode);
	        readLock.shutdown();
	        writeLock.shutdown();
	    }

	    public void acquire(int mode) throws InterruptedException {
	        try {
	            // The semaphore is chosen under the monitor and waited on outside it, so a release
	            // can still enter.
	            CountingSemaphore target;
	            synchronized (this) {
	                if (mode == MODE_NONE || mode == MODE_READ || mode == MODE_EXCLUSIVE) {
	                    readLock.shutdown();
	                    // When readLock is at its starting count of 100000, writeLock waiters are
	                    // woken; otherwise writeLock is shut down before this thread waits on it.
	                    if (readLock.getPermits() == EXCLUSIVE_STATE) {
	                        writeLock.wakeWaiters();
	                    } else {
	                        writeLock.shutdown();
	                    }
	                    target = writeLock;
	                } else {
	                    writeLock.shutdown();
	                    // readLock waiters are woken only when writeLock is at its starting count
	                    // of 1 and nobody waits on it.
	                    if (writeLock.getPermits() == SHARED_STATE && writeLock.hasNoWaiters()) {
	                        readLock.wakeWaiters();
	                    } else {
	                        readLock.shutdown();
	                    }
	                    target = readLock;
	                }
	            }
	            target.acquire();
	        } catch (InterruptedException ex) {
	            synchronized (this) {
	                handleInterrupt(ex);
	            }
	        } 
	    }

	    public void switchMode(int oldMode, int newMode) throws
	            InterruptedException {
	        // The old mode is released before the new one is acquired, in separate monitor
	        // sections, so another thread can take the lock in between.
	        release(oldMode);
	        acquire(newMode);
	    }

	    public synchronized void close() {
	        if (readLock != null) {
	            readLock.deactivate();
	            readLock = null;
	        }
	        if (writeLock != null) {
	            writeLock.deactivate();
	            writeLock = null;
	        }
	    }

	    protected void finalize() {
	        close();
	    }

	    public synchronized boolean isHeld() {
	        // True only when both semaphores are back at their starting counts and neither has
	        // waiters.
	        return readLock.hasNoWaiters() &&
	               readLock.getPermits() == EXCLUSIVE_STATE &&
	               writeLock.hasNoWaiters() &&
	               writeLock.getPermits() == SHARED_STATE;
	    }

	    // Hands the lock on to waiting threads after an interrupted acquire, then rethrows.
	    private void handleInterrupt(InterruptedException ex) throws
	            InterruptedException {
	        readLock.shutdown();
	        writeLock.shutdown();
	        // With both semaphores at their starting counts, writeLock waiters go first if there
	        // are any. Otherwise, whichever semaphore is at its starting count has the other
	        // side's waiters woken.
	        if (writeLock.getPermits() == SHARED_STATE && readLock.getPermits() == EXCLUSIVE_STATE) {
	            if (writeLock.hasNoWaiters()) {
	                readLock.wakeWaiters();
	            } else {
	                writeLock.wakeWaiters();
	            }
	        } else if (writeLock.getPermits() == SHARED_STATE) {
	            readLock.wakeWaiters();
	        } else if (readLock.getPermits() == EXCLUSIVE_STATE) {
	            writeLock.wakeWaiters();
	        } else {
	            System.out.println("Debug Message: a serious error about ShareLock");
	        }
	        throw ex;
	    }

	    public synchronized void release(int mode) {
	        if (mode == MODE_NONE || mode == MODE_READ || mode == MODE_EXCLUSIVE) {
	            writeLock.shutdown();
	            // Adding SHARED_STATE to both sides makes this a test for writeLock having 0
	            // permits.
	            if (writeLock.getPermits() + SHARED_STATE == SHARED_STATE && writeLock.hasNoWaiters()) {
	                readLock.wakeWaiters();
	            } else {
	                writeLock.wakeWaiters();
	            }
	            writeLock.release();
	        } else {
	            readLock.shutdown();
	            // A readLock count of 99999 is one below its start of 100000, so this release
	            // brings it back. writeLock waiters are then woken if readLock has no waiters or
	            // writeLock has some.
	            if (readLock.getPermits() + 1 == EXCLUSIVE_STATE) {
	                if (readLock.hasNoWaiters() || !writeLock.hasNoWaiters()) {
	                    writeLock.wakeWaiters();
	                }
	            } else {
	                if (writeLock.hasNoWaiters()) {
	                    readLock.wakeWaiters();
	                }
	            }
	            readLock.release();
	        }
	    }
}
