package com.valsalia.sql;

/**
 * The bytes of one key part within a key: where they start and how many they are.
 */
public class ByteRange {

	public int start;

	public int length;

	public ByteRange(int start, int length) {
		this.start = start;
		this.length = length;
	}
}
