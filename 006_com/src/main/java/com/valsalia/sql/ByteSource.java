package com.valsalia.sql;

import com.dorlafen.global.IntObjectMap;

/**
 * Where the bytes of a binary value were read from; a value keeps it beside its bytes. For a value
 * kept in the large-object file: its location there (offset and length), the fields it holds,
 * and its in-place append state (the chain's last block and the count of appends).
 */
public class ByteSource {
	public long[] location;
	public IntObjectMap values;
	public int[] appendState;

	public long offset() {
		return location == null ? 0L : location[0];
	}

	public int length() {
		return location == null ? 0 : (int) location[1];
	}

	public void setLength(long length) {
		location[1] = length;
	}
}
