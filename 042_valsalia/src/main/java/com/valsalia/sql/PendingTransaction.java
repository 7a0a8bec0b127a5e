package com.valsalia.sql;

/**
 * A transaction a pending tracker follows by its id. Written from its callers (PendingTracker).
 */
class PendingTransaction {
	int id;

	PendingTransaction(int id) {
		this.id = id;
	}
}
