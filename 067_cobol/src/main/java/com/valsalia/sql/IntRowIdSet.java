package com.valsalia.sql;

import com.valsalia.global.IntList;

/**
 * Record numbers in index order; type 92 when the index is unique, 91 otherwise.
 */
public class IntRowIdSet implements RowIdSet {
	private final String name;
	private final IntList ids;
	public final int type;

	public IntRowIdSet(String name, IntList ids, int type) {
		this.name = name;
		this.ids = ids;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int size() {
		return ids.size();
	}

	public boolean contains(int recordNo) {
		return ids.contains(recordNo);
	}
}
