package com.valsalia.sql;

/**
 * A statement's SQL as the connection parsed it, kept for the next statement of the same text: the
 * sets of parameter values it runs with (one for a single run, one per run of a batch) and the lock
 * timeout it runs under.
 */
public class CachedQuery {

	/** The SQL text it was parsed from. */
	final String sql;

	/** The parameter sets, one per run. */
	Object[] parameters = new Object[1];

	private int timeout;

	CachedQuery(String sql) {
		this.sql = sql;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
