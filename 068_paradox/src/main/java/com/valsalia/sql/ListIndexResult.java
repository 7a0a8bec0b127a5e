package com.valsalia.sql;

import com.valsalia.util.RecordList;

/**
 * Row keys that an index search found.
 */
public class ListIndexResult extends IndexResult {
	private final RecordList keys;

	public ListIndexResult(String encoding, RecordList keys, int order) {
		super(encoding, order);
		this.keys = keys;
	}

	@Override
	public int size() {
		return keys.size();
	}

	public byte[] get(int index) {
		return keys.get(index);
	}
}
