/*
 * Runs a repeating job on a ThreadPool and coordinates with waiting threads through wait/notify on
 * a shared value object. start stores the value and pool and marks the task running. step, called
 * in a loop by runWhileRunning or drainUntil, resubmits the task through schedule while pending is
 * set, and wakes one waiter on each pass. When the pool runs the task, process updates the running
 * and pending flags and clears scheduled so the task can be queued again.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ThreadPool;

import java.sql.SQLException;

public abstract class BackgroundTask implements Runnable{  
    /** Controls whether the job is alive or not. */
    private boolean alive = true;

    public abstract Object fetch(long timestamp);
    
    public abstract int getInterval();
    
    /**
     * Clears alive, running and pending so the stepping loops exit and step stops resubmitting;
     * scheduled is left as it is.
     */
    public void stop(){
    	alive = false;
    	setRunning(false);
    	setPending(false);    	
    }
    
    private int limit = Integer.MAX_VALUE;
    
    public int getLimit() {
		return limit;
	}

	/**
	 * Zero or negative values are ignored, so limit keeps its last positive value, which starts at
	 * Integer.MAX_VALUE.
	 */
	public void setLimit(int max) {
		if(max > 0) {
			this.limit = max;
		}
	}

	/**
     * Entry point for job execution.
     */
    @Override
    public final void run() {
        try{
        	process();
        }catch(Throwable a){
        	// Any throwable from process, including an SQLException from hasMore, stops the task
        	// instead of propagating to the pool thread.
        	stop();
        }
    }

    /**
     * Process a job.
     * @throws SQLException
     */
    public final void process() throws SQLException{
        try{
            notifyWaiter(value);
            // With the default hasMore returning true, a live task ends here with running and
            // pending both false; a stopped task gets pending set instead.
            if(hasMore() && alive){
                setRunning(false);
                setPending(false);
            }
            else {
                setPending(true);
            }
        }
        finally{
            // Clearing scheduled in finally, even if notifyWaiter or hasMore throws, lets schedule
            // queue the task again.
            scheduled = false;
        }
    }
    
	protected boolean hasMore() throws SQLException{
		return true;
	}

    public void setPending(boolean pending){
        this.pending = pending;
    }

    public Object getValue() {
        return value;
    }

    public void start(Object valueReference, ThreadPool queue){
        this.value = valueReference;
        this.queue = queue;
        setRunning(true);
    }

    public void schedule(){
        // Double-checked submission: the volatile read skips the lock in the common case, and the
        // second check under the lock keeps two threads from both queuing the task. start must
        // have set queue first.
        if(!scheduled){
            synchronized(this){
                if(!scheduled){
                    scheduled = true;
					queue.execute(this);
                }
            }
        }
    }

    public boolean isRunning(){
        return running;
    }
    
    public final void setRunning(boolean running){
        this.running = running;
    }
    
    public final void runWhileRunning(){
        while(isRunning()){
        	step();
        }
    }
    
    protected void drainUntil(long time){
        // time is fixed during the loop, so once it is at least getInterval() the loop runs until
        // isRunning() turns false.
        while(time >= getInterval() && isRunning()){
            step();
        }
    }
    
    public final void step(){
        if(isRunning()){
            if(pending){
                schedule();
            }
            notifyWaiter(value);
            try {
                // The one-millisecond pause spaces out notifications; an interrupt only ends the
                // pause early and is not passed on.
                Thread.sleep(1);
            }
            catch (InterruptedException ex){
            }
        }
    }
    
    /**
     * These flags are written by pool threads in process and read by the stepping thread, hence
     * volatile.
     */
    private transient volatile boolean pending = false;
    private transient volatile boolean scheduled;
    private transient ThreadPool queue;
    private transient Object value;
    private volatile boolean running;

    public final Object fetchWithLock(Object lock, long time) {
		drainUntil(time);
		// While running, fetch is serialized on the caller's lock; once stopped it is called
		// without locking.
		if (isRunning()) {
			synchronized (lock) {
				return fetch(time);
			}
		}
		else {
		    return fetch(time);
		}
	}
    
    /**
     * Wakes at most one thread blocked in awaitValue on the same object; a null value does
     * nothing.
     */
    public static void notifyWaiter(Object value){
        if(value != null){
            synchronized(value){
                value.notify();
            }
        }
    }
    
    /**
     * Blocks with no timeout until another thread notifies value; returns at once when start has
     * not set a value.
     */
    public void awaitValue(){
        if(value != null){
            synchronized(value){
                try{
                    value.wait();
                }
                catch(InterruptedException a){
                }
            }
        }
    }
}
