package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A connection's transaction as the tables see it (AccessTable): its isolation level, its commit
 * mode (0 defers row writes to commit) and the row changes made in it, in order. Written from
 * AccessTable.
 */
public class Transaction {
	public int isolationLevel;
	public int commitMode;
	private final ObjectArrayList changes = new ObjectArrayList();

	public void addChange(ChangeRecord change) {
		this.changes.add(change);
	}
}
