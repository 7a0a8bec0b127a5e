/*
 * Runs a subclass's work as repeated step() calls on a thread created by start; finished or
 * running tasks ignore start. run calls prepare on its first entry only, then loops over step
 * until it returns false or the task is marked finished. When the loop ends, onFinish runs and
 * markDone sets finished, which dispose and finalize also do.
 */
package com.dorlafen.global;

/**
 * Runnable thread wrapper to perform a series of steps
 * in the background.
 */
public abstract class BackgroundTask implements Runnable {
    protected Object lock = new Object();
    private volatile boolean finished = false;
    private boolean started = false;
    private volatile boolean running;
    private boolean firstRun = true;
    private ThreadPool callback;
    
    public boolean isFinished() {
        return finished;
    }
    
    final public void dispose() {
        markDone();
    }
    
    protected void finalize() {
        markDone();
    }
    
    protected void markDone() {
        synchronized (lock) {
            this.finished = true;
            this.running = false;
        }
    }
    
    // true once run() has begun
    private boolean isRunning() {
        return running;
    }
    
    public void start(int threadPriority, boolean daemon) {
        // Quick check outside the monitor, repeated inside the synchronized block so two racing
        // callers cannot both create a thread.
        if (isFinished() || isRunning()) {
            return;
        }
        synchronized (this) {
            if (isFinished() || isRunning()) {
                return;
            }
            // A caller arriving after the thread exists but before run sets running polls every
            // millisecond; on interrupt it restores the flag and gives up.
            if (started) {
                // wait until the thread has started running
                while (!isRunning() && !isFinished()) {
                    try {
                        Thread.sleep(1L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            } else {
                started = true;
                Thread mainThread = new Thread(this);
                
                mainThread.setPriority(threadPriority);
                mainThread.setDaemon(daemon);
                mainThread.start();
            }
        }
    }
    
    public void setCallback(ThreadPool callback) {
        this.callback = callback;
    }
    
    public boolean hasCallback() {
        return callback != null;
    }
    
    public void run() {
        // Set first so any caller polling in start stops waiting.
        running = true;
        boolean keepRunning = true;
        
        if (firstRun) {
            started = false;
            firstRun = false;
            keepRunning = prepare();
        }
        if (keepRunning) {
            // With a callback set, each successful step passes the task to callback.execute and
            // returns without onFinish or markDone; firstRun is already false, so a later run
            // skips prepare.
            while (!isFinished() && step()) {
                if (callback != null) {
                    callback.execute(this);
                    return;
                }
            }
        }
        onFinish();
        markDone();
    }
    
    // hook for subclasses to put in first-run-only logic
    protected boolean prepare() {
        return true;
    }
    
    protected abstract boolean step();
    
    protected void onFinish() {
    }
}
