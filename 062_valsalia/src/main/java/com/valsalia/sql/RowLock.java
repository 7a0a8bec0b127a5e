package com.valsalia.sql;

import com.valsalia.concurrent.ObjectList;

/**
 * A lock a table's change holds on a record (missing from the first commit, written from
 * ExcelTable, which makes one for its owner over the record's row id, and AbstractTable2, which
 * keeps it by record number until the change gives it back): the owner and the region of row ids
 * it covers. It lives in the table's memory, so giving it back is the table dropping it, and
 * whether it is the table's alone changes nothing there.
 */
public class RowLock extends ObjectList {
	private final Object owner;
	private final long start;
	private final long length;

	public RowLock(Object owner, long start, long length, boolean exclusive) {
		this.owner = owner;
		this.start = start;
		this.length = length;
	}

	public Object getOwner() {
		return owner;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return start + length;
	}

	protected void unlock() {
	}
}
