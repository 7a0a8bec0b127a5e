package com.valsalia.concurrent;

/**
 * The context that a table's locks are taken in: how long, in milliseconds, to wait for a record
 * that another holds. Written from its callers (AbstractTable reads timeout when it counts and
 * positions records; an Access row buffer is made in one).
 */
public class LockContext {
	public int timeout;
}
