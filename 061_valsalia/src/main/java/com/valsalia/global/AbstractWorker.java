package com.valsalia.global;

/**
 * 这个抽象类定义了一个工作人员的基本行为。 
 */
public abstract class AbstractWorker implements Runnable
{

	/**
	 * 用于同步关键型代码的锁对象。子类使用此锁对象和“synchronized”保护私有代码块。
	 */
	protected Object lock = new Object();

	/**
	 * The thread reference of the worker.
	 */
	protected Thread thread = null;

	/**
	 * 如果线程正在运行，这个方法返回true。 
	 */
	public final boolean isRunning()
	{
		// A null thread means stopped. stopThread only clears the reference; it does not interrupt
		// the thread.
		return thread != null;
	}

	/**
	 * 完成工作 
	 */
	protected void finalize()
	{
		stopThread();
	}

	/**
	 * 停止工作。
	 */
	protected void stopThread()
	{
		synchronized (lock)
		{
			thread = null;
		}
	}
}
