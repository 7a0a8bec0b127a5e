package com.valsalia.b;

import com.valsalia.global.IntSequence;

/**
 * Record numbers as ascending inclusive intervals, low and high of each in turn.
 */
public class IndexRange {
	public final IntSequence bounds = new IntSequence(4);

	/** Adds the interval low..high unless it is empty. */
	public void add(int low, int high) {
		if (low <= high) {
			bounds.add(low);
			bounds.add(high);
		}
	}

	/** Every record number of the intervals, in order. */
	public IntSequence records() {
		IntSequence rows = new IntSequence(16);
		for (int i = 0; i < bounds.size(); i += 2)
			for (int r = bounds.get(i); r <= bounds.get(i + 1); r++)
				rows.add(r);
		return rows;
	}
}
