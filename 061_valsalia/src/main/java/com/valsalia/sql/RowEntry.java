package com.valsalia.sql;

import com.valsalia.storage.SharedFile;

/**
 * A row lock a table lists (in no file), written from TableBase, which makes one for each lock it
 * holds with the lock's owner, the table, the row's id and number and the table's lock state, and
 * gives it back as a row of the lock list with its status.
 */
public class RowEntry {
	public final Object owner;
	public final SharedFile table;
	public final Object rowId;
	public final int key;
	private final String lockState;

	public RowEntry(Object owner, SharedFile table, Object rowId, int key, String lockState) {
		this.owner = owner;
		this.table = table;
		this.rowId = rowId;
		this.key = key;
		this.lockState = lockState;
	}

	public String status() {
		return lockState;
	}
}
