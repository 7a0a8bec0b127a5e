/*
 * Plain holder that pairs two int values, first and second, set by the constructor.
 */
package com.valsalia.concurrent;

class IntPair {
	int first, second;

	IntPair (int i, int k) {
		first = i;
		second = k;
	}
}
