/*
 * A low-priority daemon worker thread that repeatedly takes tasks from its ThreadPool and runs
 * them, until the pool shuts down or the thread is interrupted.
 */
package com.dorlafen.global;

class QueryNode extends Thread {
	private ThreadPool pool;
	private Runnable task;
	QueryNode(ThreadPool pool, String threadName){
		super(pool, threadName);
		this.pool = pool;
		setPriority(Thread.MIN_PRIORITY);
		setDaemon(true);
	}
	
	public void run(){
		while((pool.isShutdown() == false) && !Thread.currentThread().isInterrupted() ){
			task = pool.take();
			if(task != null){
				try {
					task.run();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}
}
