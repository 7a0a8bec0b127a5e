/*
 * Runnable base that counts as running while thread is non-null; stop clears thread under lock,
 * and finalization calls stop.
 */
package com.dorlafen.global;

/**
 * 一个线程任务的总体执行框架类。<br>
 * 需要实现此类的 run 方法。
 */
public abstract class ThreadWorker implements Runnable{

	protected Object lock=new Object();
	protected Thread thread=null;
	
	/**
	 * 是否已经运行
	 */
	public final boolean isRunning(){
		return thread!=null;
	}
	
	@Override
	protected void finalize(){
		stop();
	}
	
	protected void stop(){
		synchronized(lock){
			thread=null;
		}
	}
}
