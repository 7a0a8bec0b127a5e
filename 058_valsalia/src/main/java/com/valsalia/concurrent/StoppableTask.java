/*
 * Holds the thread running a task. A null thread means stopped, and stop only clears it, leaving
 * run to notice.
 */
package com.valsalia.concurrent;

public abstract class StoppableTask implements Runnable {

	protected Thread thread = null;

    protected void clearThread()
    {
    	thread = null;
    }

    protected void finalize()
    {
    	clearThread();
    }
    
	public final boolean isRunning()
	{
		return thread != null;
	}
	
	public abstract void run();
	
	public void stop()
	{
		thread = null;		
	}
}
