/*
 * Holds an int start and end, stored exactly as passed.
 */
package com.valsalia.concurrent;

class Range {
	int start;
	int end;
	
	Range(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
