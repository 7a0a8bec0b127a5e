package com.valsalia.concurrent;

import com.valsalia.global.Expirable;

/**
 * The timeout of one statement's run (AbstractConnection.createTimer): the connection's sweeper
 * counts it down from the statement's query timeout and releases it once that has run out; a
 * run that ends first (finish) drops it from the sweeper, and then the timeout no longer applies;
 * one that runs out marks the run timed out.
 */
public class QueryTimer implements Expirable {
	private final String sql;
	private volatile boolean finished;
	private volatile boolean timedOut;

	public QueryTimer(String sql) {
		this.sql = sql;
	}

	/** The run has ended: the timeout no longer applies. */
	public void finish() {
		finished = true;
	}

	@Override
	public void release(int keyId) {
		if (!finished)
			timedOut = true;
	}

	@Override
	public boolean isIdle(int keyId) {
		return finished;
	}

	@Override
	public boolean isLocked(int keyId) {
		return false;
	}
}
