package com.valsalia.sql;

/**
 * A lock a table holds on a record, as the list of locks shows it: its owner, the record and the
 * table.
 */
public class LockRecordInfo {
	public final Object owner;
	public final BaseTable table;
	public final byte[] key;
	public final int recordNumber;
	public final String location;

	public LockRecordInfo(Object owner, BaseTable table, byte[] key, int recordNumber, String location) {
		this.owner = owner;
		this.table = table;
		this.key = key;
		this.recordNumber = recordNumber;
		this.location = location;
	}

	public String getStatus() {
		return (recordNumber == 0 ? "Table header" : "Record " + recordNumber) + " of " + location + " locked by "
				+ owner;
	}

	public String toString() {
		return getStatus();
	}
}
