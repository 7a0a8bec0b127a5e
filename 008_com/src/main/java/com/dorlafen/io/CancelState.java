/*
 * Tracks whether a named operation is running, waiting, timed out or canceled. Every transition
 * starts from running, so the first of cancel, markWaiting or a timeout event wins and later calls
 * change nothing. checkState throws an SQLException with its own error code when the state is
 * timed out or canceled, and returns quietly otherwise.
 */
package com.dorlafen.io;

import com.dorlafen.global.IntVisitor;
import com.dorlafen.global.SqlErrors;
import java.sql.SQLException;

public class CancelState implements IntVisitor
{
	private int state;
	private String name;
	public static final int STATE_NORMAL = 1;
	private static final int STATE_RUNNING = 1;
	private static final int STATE_WAITING = 2;
	private static final int STATE_TIMED_OUT = 4;
	private static final int STATE_CANCELED = 8;

	public CancelState(String name)
	{
	
		this.state = STATE_RUNNING;
		this.name = name;
	}

	/**
	 * When a state that is still running is garbage collected, it is marked canceled.
	 */
	@Override
	protected void finalize()
	{
		cancel();
	}

	public synchronized void cancel()
	{
		if (this.state == STATE_RUNNING)
			this.state = STATE_CANCELED;
	}

	public synchronized void markWaiting()
	{
		if (this.state == STATE_RUNNING)
			this.state = STATE_WAITING;
	}

	public synchronized void checkState() throws SQLException
	{
		switch (this.state)
		{
		case STATE_TIMED_OUT:
			throw SqlErrors.create("Query timeout for " + this.name, 721152);
		case STATE_CANCELED:
			throw SqlErrors.create("Operation Canceled for " + this.name, 721408);
		}
	}

	@Override
	public synchronized boolean isAccepted(int event)
	{
		// Once the state has left running, onEvent ignores every further event.
		return this.state != STATE_RUNNING;
	}

	@Override
	public boolean isRejected(int event)
	{
		return false;
	}

	@Override
	public synchronized void onEvent(int event)
	{
		if (isAccepted(event)) {
			return;
		}
		switch (event)
		{
		case 1: // switches a running operation to the timed-out state
			if (this.state == STATE_RUNNING)
				this.state = STATE_TIMED_OUT;
			break;

		default:
		}
	}
}
