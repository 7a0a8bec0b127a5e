/*
 * submit creates the pool lazily and runs the monitor itself as the pool's first task, then queues
 * the caller's task behind it. The monitor sleeps interval milliseconds between checks and
 * swallows interrupts.
 */
package com.valsalia.concurrent;

import com.valsalia.util.TaskQueue;

/*
  Shuts down the task pool once it has been found idle on two
  consecutive checks, then ends itself.
*/
public class IdleMonitorThread extends StoppableTask
{
    private TaskQueue pool = null;
    private int interval;
    private boolean idle=false;
    
    public IdleMonitorThread(int interval)
    {
    	this.interval = interval;
    }
    
    protected void clearThread()
    {
    	super.clearThread();
        if (pool != null)
        {
           pool.shutdown();
           pool = null;
        }
    }

    public void run()
    {
		thread = Thread.currentThread();
    	while (thread != null && pool != null)
		{
    		try
    		{
    			if (thread != null)
    			  Thread.sleep(interval);
    		}catch (InterruptedException ex) { }
		    if (pool != null)
		    {
		    	synchronized (this)
			    {
			    	// One active task or fewer counts as idle, allowing for the monitor's own
			    	// task.
			    	if (pool.getActiveCount() <= 1)
				    {
				        if(idle)
				        {
				           pool.shutdown();
				           pool = null;
				           break;
				        }
				        idle = true;
				    }
				    else
				    	idle = false;
		        }
		    }
		}
    	thread = null;
    }
    
    public synchronized void submit(Runnable task)
    {
    	// A new task resets the idle mark, so a pending second check cannot shut the pool down
    	// right after a submit.
    	idle = false;
    	if (pool == null)
    	{
    		pool = new TaskQueue(0, 0);
    		synchronized (pool)
			{
        		pool.execute(this);
        		pool.execute(task);
			}
    	}else
    	{
        	synchronized (pool)
			{
        	    pool.execute(task);
			}
    	}
    }
}
