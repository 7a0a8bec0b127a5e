package com.valsalia.concurrent;

import com.valsalia.global.IntList;
import com.valsalia.global.LongList;

/**
 * The pieces of a value stored in a file as a chain of ranges, in order: where each starts and
 * how long it is. Written from DataPage, which gathers a long value's chunks into it.
 */
public class SegmentList {
	private final LongList positions = new LongList(8);
	private final IntList lengths = new IntList(8);
	private long totalLength;

	public void add(long position, int length) {
		positions.add(position);
		lengths.add(length);
		totalLength += length;
	}

	public int size() {
		return lengths.size();
	}

	public long getPosition(int index) {
		return positions.get(index);
	}

	public int getLength(int index) {
		return lengths.get(index);
	}

	/** The bytes of all the pieces together. */
	public long totalLength() {
		return totalLength;
	}
}
