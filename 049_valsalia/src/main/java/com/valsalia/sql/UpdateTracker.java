package com.valsalia.sql;

/**
 * The cached update pending on a table, which ResultSetImpl applies to the next block it fetches
 * and then resets. Written from ResultSetImpl.
 */
class UpdateTracker {
	private PacketStatement pending;

	PacketStatement getPendingStatement() {
		return pending;
	}

	void reset() {
		pending = null;
	}
}
