/*
 * Counts permits and queues waiting threads in waiters, with a draining flag that sends every
 * request into the queue. acquire and tryAcquire first try tryAcquireImmediate, then
 * acquireOrEnqueue, which takes a permit or enqueues under the same monitor. release hands a
 * permit to the next waiter that accepts wake() and stores it otherwise. While draining, release
 * only counts permits, and resume later gives them to queued waiters.
 */
package com.valsalia.concurrent;

/**
 * 表示一个Semaphore信号量的类。
 * <p>
 * Semaphore信号量是对象间通知的一种简单类型。与Object的wait/notify/notifyAll不同的
 * 是，它是一种排队制。
 * <p>
 * 
 * Semaphore信号量包含三个主要的功能：PV 操作、暂停与继续。
 * <p>
 * 
 * 1、P/V 操作：acquire获取一个信号量，若信号量已经用尽则进入等待状态；release操作释放一 个信号量，若有其它对象在等待状态，则唤醒此对象。<br>
 * 2、pause/resume：暂停所有对象继续获取信号量，其它对象将进入排队状态；resume继续所有对象合法使用信号量。<br>
 * 
 */

public class Semaphore {
	private int permits = 0;
	private NodeQueue waiters = null;
	private int timeout = 0;

	/**
	 * 当完成pause操作时，设置此值为true。
	 */

	private boolean draining = false;

	/**
	 * 该信号量是否是启用的。被shutdown关闭后为false。
	 * <p>
	 */

	private boolean active = true;

	/**
	 * 构造函数：新建一个信号量。
	 * 
	 * @param permits
	 *            信号量所表示资源的初始可用许可数。
	 */

	public Semaphore(int permits) {
		this.permits = permits;
		waiters = new NodeQueue();
	}

	/**
	 * 构造函数：新建一个信号量。
	 * 
	 * @param permits
	 *            信号量所表示资源的初始可用许可数。
	 * @param timeout
	 *            acquire等待的毫秒数，超时后抛出InterruptedException。不大于0表示永不超时。
	 */

	public Semaphore(int permits, int timeout) {
		this(permits);
		this.timeout = timeout;
	}

	/**
	 * 获取一个信号量(P操作)。如果没有可用的许可，则等待直至获得。
	 * 
	 * @exception InterruptedException
	 *                在waiting期间可被打断，或超时。
	 */

	public void acquire() throws InterruptedException {
		// With a configured timeout, a failed timed wait becomes an InterruptedException that
		// carries the limit in its message.
		if (timeout > 0) {
			if (!tryAcquire(timeout))
				throw new InterruptedException("Timeout Interrupted" + " Exception: beyond " + timeout + " msecs.");
		} else {
			if (Thread.interrupted())
				throw new InterruptedException();
			else if (tryAcquireImmediate())
				return;
			else {
				ChainedStorage w = new ChainedStorage();
				// Rechecking inside acquireOrEnqueue closes the gap after the fast path: a release
				// that arrives in between either leaves a permit that is taken here or finds this
				// waiter queued.
				if (!acquireOrEnqueue(w))
					w.park();
			}
		}
	}

	/**
	 * 在指定时间内获取一个信号量(P操作)。
	 * 
	 * @param millis
	 *            获取信号量许可所能容忍的最大时间。
	 * 
	 * @return 信号量是否已被获得。
	 * 
	 * @exception InterruptedException
	 *                在waiting期间可被打断。
	 */

	public boolean tryAcquire(int millis) throws InterruptedException {
		// The interrupt status is checked and cleared first; zero or negative millis make this a
		// single non-blocking attempt.
		if (Thread.interrupted())
			throw new InterruptedException();
		else if (tryAcquireImmediate())
			return true;
		else if (millis <= 0)
			return false;
		else {
			ChainedStorage w = new ChainedStorage();
			if (acquireOrEnqueue(w))
				return true;
			else
				return w.await(millis);
		}
	}

	/**
	 * 暂停信号量。信号量被暂停后，acquire的请求都将被排队。
	 * resume操作被调用后，已排队的请求将按可用许可被释放。
	 */

	public void pause() {
		draining = true;
	}

	/**
	 * 继续信号量。
	 * 
	 * @see #pause
	 */

	public synchronized void resume() {
		if (draining) {
			draining = false;
			// Each waiter that accepts wake() uses up one stored permit; the loop stops when
			// permits run out or the queue empties, and any remaining waiters stay queued.
			while (permits > 0) {
				ChainedStorage w;
				synchronized (this) {
					w = waiters.dequeue();
				}
				if (w == null)
					break;
				else if (w.wake())
					--permits;
			}
		}
	}

	/**
	 * 关闭该信号量。此后release不再唤醒等待者，也不再增加许可。
	 */

	protected void shutdown() {
		active = false;
	}

	/**
	 * 释放一个信号量(V操作)。如果有线程在等待，那么此线程将接收该许可并从它的acquire方法返回。
	 * 否则许可将被保留。
	 */

	public synchronized void release() {
		if (draining)
			++permits;
		else {
			// A waiter whose wake() fails is dropped and the next one is tried; with no waiter
			// left, the permit is stored. After shutdown the loop does not run, so the permit is
			// discarded.
			while (active) {
				ChainedStorage w;
				synchronized (this) {
					w = waiters.dequeue();
				}

				if (w == null) {
					++permits;
					break;
				} else if (w.wake())
					break;
			}
		}
	}

	/**
	 * 指定释放信号量的个数。
	 */

	public synchronized void releaseMany(int n) {
		if (n < 0)
			throw new IllegalArgumentException("Negative argument");

		// An n of 0 does nothing; each release runs while this monitor is held, so the batch is
		// not interleaved with other releases.
		for (int i = 0; i < n; ++i)
			release();
	}

	/**
	 * 取得当前可用的许可数。
	 */

	public synchronized int getPermits() {
		return permits;
	}

	/**
	 * 判断是否没有对象等待着信号量的到来。
	 * 
	 * @return 是否没有对象等待着信号量的到来。
	 */

	public synchronized boolean hasNoWaiters() {
		return waiters.head == null;
	}

	protected synchronized boolean tryAcquireImmediate() {
		if (draining)
			return false;
		else {
			boolean r = permits > 0;
			if (r)
				--permits;
			return r;
		}
	}

	protected synchronized boolean acquireOrEnqueue(ChainedStorage w) {
		if (draining) {
			waiters.enqueue(w);
			return false;
		} else {
			boolean r = permits > 0;
			if (r)
				--permits;
			else
				waiters.enqueue(w);
			return r;
		}
	}
}
