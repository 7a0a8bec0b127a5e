package com.valsalia.sql;

import java.util.HashMap;
import java.util.Map;

/**
 * A transaction that keeps the records it inserted locked until it ends: each insert is known by
 * the pseudo record number it had before commit.
 */
public class LockingTransaction extends Transaction {
	private final Map<Integer, RowChange> inserts = new HashMap<Integer, RowChange>();

	public LockingTransaction(int isolation, int mode) {
		super(isolation, mode);
	}

	public void registerInsert(int pseudoRecordNo, RowChange change) {
		inserts.put(Integer.valueOf(pseudoRecordNo), change);
	}
}
