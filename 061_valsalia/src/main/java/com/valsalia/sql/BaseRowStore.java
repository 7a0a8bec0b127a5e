package com.valsalia.sql;

/**
 * A block of capacity row slots, each with a state (0 while empty). columnCount and mode are the
 * subclass's second and third sizes; together with capacity they describe the block in the
 * table's statement cache. count is the number of rows the block holds, current the row being
 * read, and finished tells that the source has no more rows to fill it with.
 */
public abstract class BaseRowStore {
	public int capacity;
	public int columnCount;
	public int mode;
	protected int[] rowStates;
	public int count = 0;
	public int current = 0;
	public boolean finished = false;
	/**
	 * Set when a statement reads the rows' lock flags (the _LockFlag_ column): its rows are read
	 * without waiting for other connections' row locks, whose state the flag column reports.
	 */
	public boolean skipLockCheck;
	/** A condition waiting to narrow the rows a cached result reads through this store. */
	protected RowSetBase condition;

	public RowSetBase getCondition() {
		return condition;
	}

	public void clearCondition() {
		condition = null;
	}

	protected BaseRowStore(int capacity, int columnCount, int mode) {
		this.capacity = capacity;
		this.columnCount = columnCount;
		this.mode = mode;
		this.rowStates = new int[capacity];
	}

	/** Empties the store before it goes back to its table's pool. */
	public void reset() {
		count = 0;
		current = 0;
		finished = false;
	}

	protected void setRowState(int row, int state) {
		rowStates[row] = state;
	}
}
