/*
 * Holds a mutable pair of int values, start and end, for use within the package.
 */
package com.valsalia.concurrent;

class IntPair {
	int start, end;
	
	IntPair(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
