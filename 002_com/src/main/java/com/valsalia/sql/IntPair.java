/*
 * Immutable pair of ints, both set once in the constructor.
 */
package com.valsalia.sql;

public class IntPair {

	public final int first;
	public final int second;

	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
