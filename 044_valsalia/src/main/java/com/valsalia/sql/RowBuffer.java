/*
 * Parallel arrays describing a buffered set of rows. flush reconciles changed entries against
 * them: it restores null flags and reorders rows, prunes pending rows, then restores deleted
 * flags. reset drops every array.
 */
package com.valsalia.sql;

class RowBuffer {
	protected int[] sortOrder = null;
	protected Object[] rowValues = null;
	protected boolean[] nullFlags = null;
	protected int[] columnIndexes = null;
	protected int[] pendingIndexes = null;
	protected Object[] keyValues = null;
	protected boolean[] deletedFlags = null;
	protected int[] positions = null;
	protected int[] mapping = null;
	protected Object[] originalValues = null;
	protected boolean[] originalFlags = null;
	protected int[] offsets = null;
	protected int[] changedIndexes = null;

	protected final void flush(boolean changed) {
		int start = 0;
		boolean[] moved = rowValues == null ? null : new boolean[rowValues.length];
		int i = 0;
		// Matches each changed entry to a distinct row in rowValues holding its original value;
		// the inner loop skips positions already claimed by earlier entries, so duplicate values
		// map to different rows. Flags are applied and rows moved only when every entry matches.
		if (changedIndexes != null && pendingIndexes != null && changedIndexes != null && pendingIndexes != null) {
			int[] index = new int[changedIndexes.length];
			for (i = 0; i < index.length; ++i) {
				index[i] = com.valsalia.expr.ExprUtil.indexOf(rowValues, originalValues[changedIndexes[i]], start);
				while (index[i] >= 0 && com.valsalia.global.ArrayUtil.indexOf(index, 0, i, index[i]) >= 0) {
					index[i] = com.valsalia.expr.ExprUtil.indexOf(rowValues, originalValues[changedIndexes[i]], index[i] + 1);
				}
				if (index[i] < 0) {
					break;
				}
			}
			if (i == index.length) {
				for (i = 0; i < index.length; ++i) {
					nullFlags[index[i]] = originalFlags[changedIndexes[i]];
					moved[index[i]] = true;
				}
				RowBuffer.shiftRows(rowValues, nullFlags, columnIndexes, moved, index, start);
				start += index.length;
				changedIndexes = null;
			}
		}
		if (mapping != null && pendingIndexes != null && mapping != null && pendingIndexes != null) {
			// Walks backwards so removeAt does not shift entries not yet visited.
			i = pendingIndexes.length - 1;
			while (i >= 0) {
				// Drops a pending row that was not moved above and whose value appears in
				// keyValues.
				if (!moved[pendingIndexes[i]] && com.valsalia.expr.ExprUtil.indexOf(keyValues, rowValues[pendingIndexes[i]], 0) >= 0) {
					pendingIndexes = com.valsalia.global.ArrayUtil.removeAt(pendingIndexes, i);
				}
				--i;
			}
			if (pendingIndexes.length == 0) {
				pendingIndexes = null;
			}
		}
		// Runs only when no pending indexes remain. Positions are searched forward from the last
		// match, so each changed entry claims a later key slot.
		if (mapping != null && changedIndexes != null && mapping != null && changedIndexes != null && (pendingIndexes == null || pendingIndexes == null)) {
			int[] index = new int[changedIndexes.length];
			int from = 0;
			for (i = 0; i < index.length; ++i) {
				index[i] = com.valsalia.expr.ExprUtil.indexOf(keyValues, originalValues[changedIndexes[i]], from);
				if (index[i] < 0) {
					break;
				}
				from = index[i] + 1;
			}
			if (i == index.length) {
				for (i = 0; i < index.length; ++i) {
					deletedFlags[index[i]] = originalFlags[changedIndexes[i]];
				}
				changedIndexes = null;
			}
			return;
		}
	}

	// Moves the rows listed in targets to the front of the range beginning at start; the others follow in sorted order.
	private static void shiftRows(Object[] values, boolean[] flags, int[] columns, boolean[] moved, int[] targets, int start) {
		int count = values.length - start;
		if (count > 1) {
			Object[] valuesCopy = com.valsalia.global.ArrayUtil.copyRange(values, start, count, count);
			boolean[] flagsCopy = com.valsalia.global.ArrayUtil.copyRange(flags, start, count, count);
			int[] columnsCopy = com.valsalia.global.ArrayUtil.copyRange(columns, start, count, count);
			boolean[] movedCopy = com.valsalia.global.ArrayUtil.copyRange(moved, start, count, count);
			int[] order = com.valsalia.global.ArrayUtil.expand(targets, targets.length, count);
			int i = 0;
			while (i < order.length) {
				// Overwrites every slot, so order ends up as start, start + 1, and on up to start
				// + count - 1.
				order[i] = start + i;
				++i;
			}
			i = 0;
			// Swaps each target into slot i. Example: start 0, count 4, targets [2] gives [2, 1,
			// 0, 3], and the sort below makes it [2, 0, 1, 3].
			while (i < targets.length) {
				int found = com.valsalia.global.ArrayUtil.indexOf(order, i, order.length, targets[i]);
				if (found != i) {
					order[found] = order[i];
					order[i] = targets[i];
				}
				++i;
			}
			com.valsalia.global.ArrayUtil.sort(order, targets.length, order.length - targets.length);
			i = 0;
			while (i < order.length) {
				// Rows already in place are not rewritten; the others are filled from the copies,
				// so no source row is lost.
				if (start + i != order[i]) {
					values[start + i] = valuesCopy[order[i] - start];
					flags[start + i] = flagsCopy[order[i] - start];
					columns[start + i] = columnsCopy[order[i] - start];
					moved[start + i] = movedCopy[order[i] - start];
				}
				++i;
			}
		}
	}

	protected void finalize() {
		this.reset();
	}

	/**
	 * Clears every array field; finalize calls it too.
	 */
	protected void reset() {
		rowValues = null;
		nullFlags = null;
		columnIndexes = null;
		keyValues = null;
		deletedFlags = null;
		positions = null;
		originalValues = null;
		originalFlags = null;
		offsets = null;
		sortOrder = null;
		pendingIndexes = null;
		mapping = null;
		changedIndexes = null;
	}

}
