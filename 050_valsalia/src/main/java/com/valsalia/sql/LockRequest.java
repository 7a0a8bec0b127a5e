package com.valsalia.sql;

/**
 * A lock that a connection asks of a table of fixed-length records (LockingTable's tryLock,
 * unlock and setLocked): the result set it locks for, and the lock's number, which
 * RowLockConnection.updateRow hands on to the locks it already holds on that result.
 */
public class LockRequest {
	public final Object target;
	public int lockId;

	public LockRequest(Object target, int lockId) {
		this.target = target;
		this.lockId = lockId;
	}
}
