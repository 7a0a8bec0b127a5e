package com.valsalia.concurrent;

import com.valsalia.global.CacheKey;

/**
 * A statement's run, timed by the connection's ExpiryWorker for its query timeout (missing from the
 * first commit, written from BaseConnection, which makes one for each run and releases it when the
 * run ends): a released run leaves the timer at once; one still running when its time is up is
 * marked timed out.
 */
public class QueryToken implements CacheKey {
	private final String sql;
	private volatile boolean released;
	private volatile boolean timedOut;

	public QueryToken(String sql) {
		this.sql = sql;
	}

	public void release() {
		released = true;
	}

	public boolean isBusy(int position) {
		return released;
	}

	public void recycle(int position) {
		if (!released)
			timedOut = true;
	}
}
