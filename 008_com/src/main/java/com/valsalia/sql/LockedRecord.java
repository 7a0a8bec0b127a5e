package com.valsalia.sql;

import com.dorlafen.io.CloseableHandle;

/**
 * A record lock as the table lists it: the lock, its table, the record's key and number, and the
 * table's state when listed.
 */
public class LockedRecord {
	public final CloseableHandle lock;
	public final AbstractTable table;
	public final Object key;
	public final long recordNumber;

	public LockedRecord(CloseableHandle lock, AbstractTable table, Object key, long recordNumber) {
		this.lock = lock;
		this.table = table;
		this.key = key;
		this.recordNumber = recordNumber;
	}

	public String getStatus() {
		return table.getStateDescription();
	}
}
