/*
 * Thread group of PoolWorker threads sharing one task queue, with taskQueue as the monitor for the
 * queue and for threadCount and idleCount. maxSize 0 means no cap. shutdown's negative value makes
 * isShutdown true, so workers exit and new tasks are dropped.
 */
package com.dorlafen.global;

public final class ThreadPool extends ThreadGroup {
    private static int instanceCount=0;
    private int maxSize;
    private final ObjectQueue taskQueue = new ObjectQueue();
    private int threadCount = 0;
    private int idleCount = 0;

    public void setMaxSize(int n) {
        if (n>=0) maxSize=n;
    }

    /**
     * Starts a worker only while fewer than iMax are idle and the cap allows it; the first one is
     * named PooledThread-1.
     */
    private void addWorker(int iMax) {
        synchronized(taskQueue) { if (idleCount<iMax && (maxSize==0 || threadCount<maxSize)) new PoolWorker(this, "PooledThread-"+ ++threadCount).start(); }
    }

    public ThreadPool(int initialSize, int maxSize) {
        super("ThreadPool-"+ ++instanceCount);
        setDaemon(true);
        this.maxSize=maxSize;
        // further threads are added by executeLimited when needed
        if (maxSize!=0 && initialSize>maxSize) initialSize=maxSize;
        while (threadCount<initialSize) addWorker(initialSize);
    }

    protected void finalize() {
      shutdown();
    }

    public void shutdown() {
        maxSize=-1;
        synchronized(taskQueue) {
            idleCount=threadCount=0;
            taskQueue.clear();
            taskQueue.notifyAll();
        }
        interrupt();
    }

    public boolean isShutdown() { return maxSize<0; }

    public int getActiveCount() { synchronized (taskQueue) { return threadCount-idleCount; } }

    /**
     * Marks itself idle, waits once when the queue is empty and then loops, so each wake rechecks
     * shutdown; an interrupt yields null.
     */
    protected Runnable takeTask() {
        try {
            while (true) {
                if (isShutdown()) return null;
          		  synchronized(taskQueue) { ++idleCount; }
                Runnable result=null;
				synchronized(taskQueue) {
                    if (taskQueue.size()<=0) taskQueue.wait();
                    else result=(Runnable) taskQueue.dequeue();
				}
		        synchronized(taskQueue) { if (!isShutdown()) --idleCount; }
                if (result!=null) return result;
            }
        }
        catch (InterruptedException ex) {
            synchronized(taskQueue) { if (!isShutdown()) --idleCount; }
            return null;
        }
    }

    public void execute(Runnable runnable) {
    	executeLimited(runnable,false);
    }

    public void executeLimited(Runnable runnable, boolean limited) {
        if (!isShutdown()) { // avoid adding tasks to a terminating ThreadPool
          synchronized(taskQueue) {
            // With no idle worker a new one starts, except that a limited call adds none once two
            // threads exist.
            if (idleCount<1 && (threadCount<2 || !limited)) addWorker(1);
            taskQueue.enqueue(runnable);
            taskQueue.notify();
          }
        }
    }
}
