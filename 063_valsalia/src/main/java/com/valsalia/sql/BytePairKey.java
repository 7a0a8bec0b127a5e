/*
 * Key made of a byte array plus two bound arrays; equality and hashing use only key, so keys with
 * equal bytes but different bounds count as the same. The bounds pass through ArrayUtils.copyBytes
 * while key is kept as given.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtils;

import java.util.Arrays;

public class BytePairKey {
	public byte []key, upperBound;
	public final byte []lowerBound;
	public BytePairKey(byte []key, byte []lowerBound, byte []upperBound) {
		this.key = key;
		this.lowerBound = ArrayUtils.copyBytes(lowerBound);
		this.upperBound = ArrayUtils.copyBytes(upperBound);
	}
	public boolean equals(Object o) {
		if (o instanceof BytePairKey) {
			return ArrayUtils.compareBytes(key, ((BytePairKey)o).key) == 0;
		}
		return false;
	}
	public int hashCode() {
		return Arrays.hashCode(key);
	}
}
