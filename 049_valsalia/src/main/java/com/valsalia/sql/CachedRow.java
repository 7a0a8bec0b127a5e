/*
 * Holds one cached row: its column values with per-column lengths and offsets, a descriptor, an
 * owner and a column index map. The constructor keeps the given arrays as they are, without
 * copying, and releaseWith runs the base release first, then drops the descriptor, index, value
 * and length arrays.
 */
package com.valsalia.sql;

class CachedRow extends AbstractRecordSet {

	protected transient JoinMatcher descriptor = null;
	protected transient Object owner=null;
	protected transient  int[] columnIndexes;
	/**
	 * column values
	 */
	protected transient Object[] values = null;
	protected transient int[] lengths = null;
	protected transient int[] offsets = null;
	protected boolean lengthsKnown = false;

	protected CachedRow(
			CacheListener rowSet,
			JoinMatcher descriptor,
			Object owner,
			int[] columnIndexes,
			Object[] values,
			int[] lengths,
			int[] offsets,
			boolean checkLengths) {
		this.listener = rowSet;
		this.descriptor = descriptor;
		this.owner = owner;
		this.columnIndexes = columnIndexes;
		this.values = values;
		this.lengths = lengths;
		this.offsets = offsets;
		this.lengthsKnown = checkLengths;
	}

	protected void releaseWith(int reason) {
		super.releaseWith(reason);
		descriptor = null;
		columnIndexes = null;
		values = null;
		lengths = null;
	}
}
