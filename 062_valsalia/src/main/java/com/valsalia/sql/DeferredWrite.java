package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A row lock a result set gives back once its connection's transaction has ended
 * (TableHandle.addDeferredWrite queues it, the end of a commit hands it on): the table, the lock's
 * owner and the record's number in bytes, given back through TableBase.matchRow.
 */
class DeferredWrite {
	private final TableBase table;
	private final Object owner;
	private final byte[] record;

	DeferredWrite(TableBase table, Object owner, byte[] record) {
		this.table = table;
		this.owner = owner;
		this.record = record;
	}

	void apply() throws SQLException {
		table.matchRow(owner, record);
	}
}
