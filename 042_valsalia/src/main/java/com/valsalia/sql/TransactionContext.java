package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * A transaction that statements run in: its state (0 while it is open to changes), its isolation
 * level, and the steps done in it, in order. Written from its callers (the Access table reads
 * state and isolationLevel and adds a step for each record it changes; tables and cursors are
 * opened in one).
 */
public class TransactionContext {
	public int state;
	public int isolationLevel;
	protected final ObjectList operations = new ObjectList();

	public void addOperation(TransactionOp operation) {
		operations.add(operation);
	}
}
