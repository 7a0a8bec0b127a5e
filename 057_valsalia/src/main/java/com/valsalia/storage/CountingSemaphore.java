/*
 * Counting semaphore in which a thread that finds no permit waits on its own NestedFile node held
 * in a WaiterQueue. release hands its permit straight to the first polled waiter whose signal
 * succeeds, and adds to the count only when none accepts. A positive timeout given to the
 * constructor turns acquire into a timed tryAcquire that throws InterruptedException when the time
 * runs out. pause makes every acquirer queue and every release bank its permit, and resume hands
 * banked permits to queued waiters.
 */
package com.valsalia.storage;

public class CountingSemaphore
{
    private int permits;
    private WaiterQueue waiters = null;
    /**
     * Zero or less means acquire waits with no limit.
     */
    private int timeoutMillis = 0;
    private boolean paused = false;
    private boolean active = true;

    public CountingSemaphore(int initial)
    {
	this.permits = initial;
	waiters = new WaiterQueue();
    }

    public CountingSemaphore(int initial, int timeoutMillis)
    {
	this(initial);
	this.timeoutMillis = timeoutMillis;
    }

    public void acquire() throws InterruptedException
    {
	if (timeoutMillis > 0)
	{
	    if (!tryAcquire(timeoutMillis))
	    {
		throw new InterruptedException("Timeout Interrupted Exception: beyond " + timeoutMillis
					       + " msecs.");
	    }
	}
	else
	{
	    if (Thread.interrupted())
		throw new InterruptedException();
	    if (tryAcquireFast())
		return;

	    NestedFile nf = new NestedFile();
	    // The count is checked again under the lock, so a release that lands after tryAcquireFast
	    // is not missed. A false result means nf was queued and must wait.
	    if (!acquireOrEnqueue(nf))
		nf.await();
	}
    }

    public boolean tryAcquire(int msTimeOut) throws InterruptedException
    {
	if (Thread.interrupted())
	    throw new InterruptedException();
	if (tryAcquireFast())
	    return true;
	// A timeout of zero or less never waits and just reports failure.
	if (msTimeOut <= 0)
	    return false;
	NestedFile nf = new NestedFile();
	if (acquireOrEnqueue(nf))
	    return true;
	else
	    return nf.await(msTimeOut);
    }

    public void pause()
    {
	paused = true;
    }

    public synchronized void resume()
    {
	if (paused)
	{
	    paused = false;
	    // One banked permit goes to each waiter that accepts its signal. A waiter whose signal
	    // fails is dropped and no permit is spent on it.
	    while (this.permits > 0)
	    {
		NestedFile waiter = null;
		synchronized (this)
		{
		    waiter = waiters.poll();
		}
		if (waiter == null)
		    break;

		if (waiter.signal())
		    --this.permits;
	    }
	}

    }

    /**
     * After this, release() no longer hands out permits.
     */
    protected void shutdown()
    {
	active = false;
    }

    public synchronized void release()
    {
	if (paused)
	{
	    ++this.permits;
	    return;
	}

	// Example: with two queued waiters where the first signal fails and the second succeeds, the
	// permit passes to the second and the count is unchanged. After shutdown, a release that is
	// not paused neither signals nor adds a permit.
	while (active)
	{
	    NestedFile waiter = null;
	    synchronized (this)
	    {
		waiter = waiters.poll();
	    }
	    if (waiter == null)
	    {
		++this.permits;
		break;
	    }
	    else if (waiter.signal())
		break;
	}
    }

    public synchronized void releaseMany(int n)
    {
	if (n < 0)
	    throw new IllegalArgumentException("Negative argument");
	for (int i = 0; i < n; ++i)
	    release();
    }

    public synchronized int availablePermits()
    {
	return permits;
    }

    public synchronized boolean isWaiterQueueEmpty()
    {
	return waiters.head == null;
    }

    protected synchronized boolean tryAcquireFast()
    {
	if (paused)
	    return false;

	boolean acquired = this.permits > 0;
	if (acquired)
	    --this.permits;
	return acquired;
    }

    protected synchronized boolean acquireOrEnqueue(NestedFile n)
    {
	// While paused the caller is queued even if permits exist, so it waits until a resume or a
	// later release signals it.
	if (paused)
	{
	    waiters.add(n);
	    return false;
	}

	boolean acquired = this.permits > 0;
	if (acquired)
	    --this.permits;
	else
	    waiters.add(n);
	return acquired;
    }
}
