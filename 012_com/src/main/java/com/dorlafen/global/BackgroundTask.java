package com.dorlafen.global;

/**
 * A background task which runs in a loop and stops when
 * step() returns false.  By default, isLooping() returns 
 * true and run() calls step() repeatedly.
 */
public abstract class BackgroundTask implements Runnable {
	/**
	 * The object used for synchronizing
	 * the run-state.
	 */
    protected Object lock = new Object();
	/**
	 * The current main thread, or null 
	 * if not running.
	 */
    private Thread thread = null;
	/**
	 * Set between start() spawning the thread and run() publishing it. This lets a second start()
	 * tell "starting" apart from "not running".
	 */
	private boolean started = false;
	
	/**
	 * Whether the background task is currently running.
	 * 
	 * @return boolean
	 */
	public final boolean isRunning() {
		return thread != null;
	}
	/**
	 * Stop the background task.
	 */
    public final void stop() {
        // Only clears the thread reference. The loop sees this at its next check, so the step in
        // progress completes first.
        release();
    }	
	@Override
	protected void finalize() { 
        release();
    }
	protected void release() {
		synchronized(lock) {
			thread = null;
		}
	}
	/**
	 * Start the background thread and optionally
	 * call step() repeatedly, if isLooping() is true.
	 * 
	 * @param priority The thread priority
	 * @param daemon Whether the thread is a daemon
	 */
	public void start(int priority, boolean daemon) {
		/* is the task already running ? */
		if(!isRunning()) {
			/* has it been started ? */
			if(started) {
				/* wait till the task has started */
				while(!isRunning()) {
		            // The thread has been spawned but run() has not yet recorded it. Waiting here
		            // stops a second thread from being created.
		            try {
		                Thread.sleep(1);
		            } catch(InterruptedException e) {}
				}
			} else {
				/* start the task */
				started = true;
		        Thread t = new Thread(this);
		        t.setPriority(priority);
		        t.setDaemon(daemon);
		        t.start();
		    }
		}
	}
	/**
	 * The main method, which is repeatedly called
	 * until step() returns false or the task 
	 * is stopped.  Only called if isLooping()
	 * returns true.
	 */
	@Override
	public void run() {
		// started must be cleared before thread is set, so a waiting start() never sees both as
		// unset.
		started = false;
		thread = Thread.currentThread();
		if(isLooping()) {
	        /* step while running and step() asks to continue */
	        while(thread == Thread.currentThread() && step()) {}
		}
		// onFinish runs before release, so it still sees the task as running unless stop() was
		// called.
		onFinish();
		synchronized(lock) {
			if(thread == Thread.currentThread()) {
				release();
			}
		}
	}
	/**
	 * Whether to execute the body of the
	 * loop, i.e. call step().
	 * 
	 * @return boolean If true, step() is called.
	 */
	protected boolean isLooping() {
		return true;
	}
	/**
	 * Called when the method has been stopped
	 * or has finished execution.
	 */
	protected void onFinish() {
	}
	/**
	 * Attempt to take one step forward.
	 * 
	 * @return boolean If the step should be repeated.
	 */
	protected abstract boolean step();
}
