package com.valsalia.sql;

import com.valsalia.concurrent.DataLock;

/**
 * A lock a table holds on one of its rows, as the table lists them (AbstractTable.loadRows,
 * RowIdTable.loadRows): the lock, the table, the row's key (its record number's bytes, or its row
 * id) and number; its status names who holds it. Written from AbstractTable.
 */
class LockEntry {
	final DataLock lock;
	final AbstractRowCursor table;
	final byte[] key;
	final int recordNumber;

	LockEntry(DataLock lock, AbstractRowCursor table, byte[] key, int recordNumber) {
		this.lock = lock;
		this.table = table;
		this.key = key;
		this.recordNumber = recordNumber;
	}

	String getStatus() {
		return "locked by " + lock.getOwner();
	}
}
