package com.valsalia.sql;

/**
 * A record lock as the table lists it: its owner, table, key and record number, and the table's
 * lock status when listed.
 */
public class LockedRow {
	public final Object owner;
	public final AbstractTable table;
	public final byte[] key;
	public final int recordNo;
	private final String status;

	public LockedRow(Object owner, AbstractTable table, byte[] key, int recordNo, String status) {
		this.owner = owner;
		this.table = table;
		this.key = key;
		this.recordNo = recordNo;
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
