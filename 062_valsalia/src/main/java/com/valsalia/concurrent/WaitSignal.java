/*
 * Provides a one-shot rendezvous between a waiting thread and a signalling thread. The state
 * leaves pending at most once, always under the object's monitor. signal moves it to signaled and
 * wakes the waiter. A timeout or an interrupt moves it to timed out, after which signal returns
 * false.
 */
package com.valsalia.concurrent;

class WaitSignal
{

	static final int STATE_PENDING = 1;
	static final int STATE_SIGNALED = 2;
	static final int STATE_TIMED_OUT = 3;

	int state = STATE_PENDING;

	protected synchronized boolean signal()
	{
		if (state != STATE_PENDING)
		{
			return false;
		}
		state = STATE_SIGNALED;
		notify();
		return true;
	}

	protected synchronized boolean waitTimed(int timeoutMillis)
			throws InterruptedException
	{
		if (state != STATE_PENDING)
		{
			// A repeated call returns the settled outcome without waiting.
			return state == STATE_SIGNALED;
		}

		// A zero or negative timeout gives up at once and marks the signal timed out.
		if (timeoutMillis <= 0)
		{
			state = STATE_TIMED_OUT;
			return false;
		}

		long remainingMillis = timeoutMillis;
		long ts = System.currentTimeMillis();

		try
		{
			while (true)
			{
				wait(remainingMillis);

				if (state != STATE_PENDING)
				{
					break;
				}

				long currentTime = System.currentTimeMillis();
				// The remaining time is recomputed after each wakeup so that spurious wakeups
				// don't extend the wait: a timeout of 100 with 40 ms elapsed leaves 60.
				remainingMillis = timeoutMillis - (currentTime - ts);

				if (remainingMillis <= 0)
				{
					state = STATE_TIMED_OUT;
					return false;
				}
			}
		}
		catch (InterruptedException e)
		{
			// Marking the signal timed out before rethrowing makes any later signal return false.
			if (state == STATE_PENDING)
			{
				state = STATE_TIMED_OUT;
				throw e;
			}
			else
			{
				// Already signaled: keep the interrupt for the caller
				Thread.currentThread().interrupt();
			}
		}

		return true;
	}

	protected synchronized void waitForever() throws InterruptedException
	{
		try
		{
			while (state == STATE_PENDING)
			{
				wait();
			}
		}
		catch (InterruptedException e)
		{
			if (state == STATE_PENDING)
			{
				state = STATE_TIMED_OUT;
				throw e;
			}
			else
			{
				// Already signaled: keep the interrupt for the caller
				Thread.currentThread().interrupt();
			}
		}
	}
}
