package com.valsalia.sql;

import com.dorlafen.global.IntKeyHashMap;

/**
 * What a BinaryValue belongs to, handed on with the value when it is copied: the large-object
 * values of a record by their index, where they lie in the large-object file, and how often the
 * record was rewritten there.
 */
public class ValueOwner {

	/** The values by their index. */
	public IntKeyHashMap values;

	/** Their place in the file: offset and length (or first and last block of the chain). */
	public long[] offsets;

	/** The record's chain state: {start of the last value read, count of appends}. */
	public int[] info;

	/** The length of the values kept in the record itself (the second offset); 0 when none. */
	public int getLength() {
		return offsets == null ? 0 : (int) offsets[1];
	}

	/** The last block of the values' chain in the file (the second offset); 0 when none. */
	public long getOffset() {
		return offsets == null ? 0 : offsets[1];
	}

	public void setOffset(long offset) {
		offsets[1] = offset;
	}
}
