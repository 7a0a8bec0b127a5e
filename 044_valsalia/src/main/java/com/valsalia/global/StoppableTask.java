package com.valsalia.global;

/**
 * A runnable task whose running state is given by the presence of a
 * thread. Setting the thread to null, under a shared lock, marks the
 * task as stopped.
 */
public abstract class StoppableTask implements Runnable { 
    protected Object lock = new Object();
    protected volatile Thread thread = null;
	
    /** Returns whether a thread is set. */
	public final boolean isRunning() {
		// Read without the lock.
		return thread != null;
	}
    
    /** Calls stop(). */
    protected void finalize() {
        // Clears the thread when the task is finalized, so isRunning reports false afterwards.
        stop();
    }
	
    /** Clears the thread under the lock, setting this task to a non-running state. */
	protected void stop() {
        synchronized (lock) {
            thread = null;
        }
	}
}
