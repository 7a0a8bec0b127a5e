package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A connection's transaction as the tables see it (AccessTable): its isolation level, its commit
 * mode (0 defers row writes to commit) and the row changes made in it, in order, which the
 * session takes out to commit or roll back (from a savepoint's count on). Written from AccessTable
 * and SessionState.
 */
public class Transaction {
	public int isolationLevel;
	public int commitMode;
	private final ObjectArrayList changes = new ObjectArrayList();

	public void addChange(ChangeRecord change) {
		this.changes.add(change);
	}

	/** The number of changes made so far; a savepoint marks it. */
	public int getChangeCount() {
		return this.changes.size();
	}

	/** The changes made after the first count of them, in order, taken out of the transaction. */
	public ChangeRecord[] takeChanges(int count) {
		ChangeRecord[] taken = new ChangeRecord[this.changes.size() - count];
		for (int i = 0; i < taken.length; i++) {
			taken[i] = (ChangeRecord) this.changes.getElement(count + i);
		}
		this.changes.removeRange(count, this.changes.size());
		return taken;
	}
}
