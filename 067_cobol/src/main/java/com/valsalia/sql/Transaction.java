package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * The changes of one transaction. Isolation 0 writes at once; 1 (read uncommitted) writes at once
 * and remembers the changes; 2, 4 and 8 keep changes in the cursor until commit. Mode 0 is a
 * transaction in progress, other modes write through.
 */
public class Transaction {
	public final int isolation;
	public int mode;
	protected final ObjectList entries = new ObjectList();

	public Transaction(int isolation, int mode) {
		this.isolation = isolation;
		this.mode = mode;
	}

	public void add(TransactionEntry entry) {
		entries.add(entry);
	}

	public int size() {
		return entries.size();
	}
}
